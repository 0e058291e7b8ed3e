/*
 * Shows an Hx table of the row type ("from") of the query held in the session attribute "working".
 * A second, fixed row with id "columns" is added under it.
 */
package com.tridium.queryTable.hx;

import com.tridium.queryTable.QueryUtil;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.TableContents;

import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.query.BQuery;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

public class BHxQueryFrom extends BHxSmartTableView
{
  public static final Lexicon lex = Lexicon.make(BHxQueryFrom.class);
  public static final BHxQueryFrom INSTANCE = new BHxQueryFrom();

  public static final Type TYPE = Sys.loadType(BHxQueryFrom.class);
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
    htmlWriter.safe(lex.getText("from"));
    htmlWriter.w("</td>");
    htmlWriter.w("</tr>");
    
  }
  
  public TableContents writeContents(HxOp op)
    throws Exception
  {
    TableContents contents = new TableContents(op.scope("records"));
    BQuery working = (BQuery)op.getRequest().getSession().getAttribute("working");
    BTypeSpec ts = QueryUtil.getRowType(working);
    // When the row type is identical to BTypeSpec.DEFAULT, the table is returned with no rows at
    // all, not even the "columns" row.
    if (ts == BTypeSpec.DEFAULT)
      return contents;
    TableContents.Tr tr = new TableContents.Tr();
    // The type spec's text serves as both the row id and its only cell.
    tr.id = ts.toString();
    tr.td.add(new TableContents.Td(tr.id));
    contents.tr.add(tr);

    TableContents.Tr tr2 = new TableContents.Tr();
    // Fixed id "columns", also used as the lexicon key for its label.
    tr2.id = "columns";
    tr2.td.add(new TableContents.Td(lex.getText(tr2.id)));
    contents.tr.add(tr2);
    return contents;
  }
  
}
