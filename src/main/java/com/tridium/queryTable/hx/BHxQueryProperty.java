/*
 * Fills a smart table with the choices for a query property, driven by the working query's
 * "working_from" value read from the session attribute "working". The literal value "columns"
 * lists the standard columns from QueryUtil. Any other value is parsed as a type spec, and the
 * properties of an instance of that type are listed. Each row id holds the scoped encoding of a
 * TypeSpecPath, and getTypeSpecPath decodes the chosen one back from the selection. writeContents
 * returns an empty table when the value is missing, the type is abstract or the instance is not
 * complex.
 */
package com.tridium.queryTable.hx;

import com.tridium.queryTable.QueryUtil;
import com.tridium.queryTable.TypeSpecPath;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.TableContents;

import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.query.BQuery;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * A simple table view which lists the standard columns or the properties
 * of the working query's source type for the user to select from.
 */
public class BHxQueryProperty extends BHxSmartTableView
{
  public static final Lexicon lex = Lexicon.make(BHxQueryProperty.class);
  public static final BHxQueryProperty INSTANCE = new BHxQueryProperty();
  public static final Type TYPE = Sys.loadType(BHxQueryProperty.class);

  public Type getType() { return TYPE; }
  
  public void write(HxOp op) throws Exception
  {
    super.write(op);
  }
  
  public void writeTableHeader(HxOp op) throws Exception
  {
    HtmlWriter htmlWriter = op.getHtmlWriter();
    htmlWriter.w("<tr>");
    htmlWriter.w("<td class='smartTable-fieldname'>");
    htmlWriter.safe(lex.getText("property"));
    htmlWriter.w("</td>");
    htmlWriter.w("</tr>");
  }

  /**
   * Uses only the first selected row id, splits it on '.', and decodes the last segment, so
   * "a.b.xyz" decodes "xyz". This only works if the encoded path itself holds no '.'. Returns null
   * on an empty selection.
   */
  public static TypeSpecPath getTypeSpecPath(HxOp op)
  {
    String[] selectionList = SmartCommand.getSelectionList(op);
    if (selectionList.length == 0) return null;
    String[] parts = TextUtil.split(selectionList[0], '.');
    return TypeSpecPath.decodeFromString(parts[parts.length - 1]);
  }

  public TableContents writeContents(HxOp op) throws Exception
  {
    TableContents contents = new TableContents(op.scope("records"));
    
    // Precondition: a BQuery must be stored in the session under "working"; otherwise the cast or
    // the get fails.
    BQuery workingQuery = (BQuery) op.getRequest().getSession().getAttribute("working");
    BValue workingFrom = workingQuery.get("working_from");
    if (workingFrom == null) {
      return contents;
    }
    
    String typeName = workingFrom.toString();
    // "columns" is tested before BTypeSpec.make, so this reserved word is never parsed as a type
    // name.
    if (typeName.equals("columns")) {
      TypeSpecPath[] cols = QueryUtil.getStandardColumns();
      for (int i = 0; i < cols.length; ++i) {
        TableContents.Tr tr = new TableContents.Tr();
        tr.id = op.scope(cols[i].encodeToString());
        tr.td.add(new TableContents.Td(cols[i].toString()));
        contents.tr.add(tr);
      }
      return contents;
    }

    BTypeSpec ts = BTypeSpec.make(typeName);  
    
    Type t = ts.getResolvedType();
    // Abstract types have no instance to read properties from, so the table is left empty.
    if (t.isAbstract()) {
      return contents;
    }
    
    BObject obj = ts.getInstance();
    // Only complex instances carry properties; simple values produce an empty table.
    if (!(obj instanceof BComplex)) {
      return contents;
    }

    Property[] props = ((BComplex) obj).getPropertiesArray();
    for (int i = 0; i < props.length; ++i) {
      TypeSpecPath path = new TypeSpecPath(props[i]);
      TableContents.Tr tr = new TableContents.Tr();
      // As with the standard columns, the row id stores the encoded path for getTypeSpecPath, and
      // the cell shows its display string.
      tr.id = op.scope(path.encodeToString());
      tr.td.add(new TableContents.Td(path.toString()));
      contents.tr.add(tr);
    }
    
    return contents;
  }
}
