/*
 * Lists the properties of the type named by the working query's "working_prop" value as selectable
 * rows of a smart table. The query is read from the session attribute "working". writeContents
 * decodes the value into a TypeSpecPath, instantiates its type and adds one row per property. It
 * returns an empty table when the value is missing, cannot be decoded, names an abstract type or
 * yields a non-complex instance. Each row id carries the encoded property path, which
 * getLinkedTypeSpecPath later decodes from the user's selection.
 */
package com.tridium.queryTable.hx;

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
import javax.baja.util.Lexicon;

/**
 * A simple table view which lists the properties of the working
 * query's linked property type for the user to select from.
 */
public class BHxQueryLinkedProperty extends BHxSmartTableView
{
  public static final Lexicon lex = Lexicon.make(BHxQueryLinkedProperty.class);
  public static final BHxQueryLinkedProperty INSTANCE = new BHxQueryLinkedProperty();
  public static final Type TYPE = Sys.loadType(BHxQueryLinkedProperty.class);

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
    htmlWriter.safe(lex.getText("linkedProperty"));
    htmlWriter.w("</td>");
    htmlWriter.w("</tr>");
  }

  /**
   * Only the first selected row is used, and everything after "linkedProperty." is decoded: a
   * selection "x.linkedProperty.abc" decodes "abc". Returns null when nothing is selected.
   */
  public static TypeSpecPath getLinkedTypeSpecPath(HxOp op)
  {
    String[] selected = SmartCommand.getSelectionList(op);
    if (selected == null || selected.length == 0) return null;
    String prefix = "linkedProperty.";
    int index = selected[0].indexOf(prefix);
    String encoding = selected[0].substring(index + prefix.length());
    return TypeSpecPath.decodeFromString(encoding);
  }
  
  public TableContents writeContents(HxOp op) throws Exception
  {
    TableContents contents = new TableContents(op.scope("records"));

    // Precondition: a BQuery must already be stored in the session under "working", since the cast
    // and the following get assume it.
    BQuery workingQuery = (BQuery) op.getRequest().getSession().getAttribute("working");
    BValue workingProp = workingQuery.get("working_prop");
    if (workingProp == null) {
      return contents;
    }
    String encoding = workingProp.toString();
    TypeSpecPath path = TypeSpecPath.decodeFromString(encoding);
    if (path == null) {
      return contents;
    }
    
    // An abstract type cannot be instantiated, so the table stays empty rather than calling
    // getInstance.
    if (path.typeSpec.getResolvedType().isAbstract()) {
      return contents;
    }

    BObject obj = path.typeSpec.getInstance();
    // Only a complex instance has properties to list. A simple value or any other kind has none.
    if (!(obj instanceof BComplex)) {
      return contents;
    }

    Property[] props = ((BComplex) obj).getPropertiesArray();
    for (int i = 0; i < props.length; ++i) {
      TypeSpecPath propPath = new TypeSpecPath(props[i]);
      TableContents.Tr tr = new TableContents.Tr();
      // The scoped encoding goes into the row id so the selection can be decoded back into a path,
      // while the cell shows the readable form.
      tr.id = op.scope(propPath.encodeToString());
      tr.td.add(new TableContents.Td(propPath.toString()));
      contents.tr.add(tr);
    }
    
    return contents;
  }
}
