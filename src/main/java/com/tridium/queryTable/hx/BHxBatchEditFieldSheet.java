/*
 * Field sheet in which each row gets a checkbox and only checked rows are saved. writeRow writes
 * the checkbox under the scoped name "rowEnabled" on the row's tab op. saveRow reads that same
 * name back from the same op before handing the row to the parent sheet.
 */
package com.tridium.queryTable.hx;

import com.tridium.smartTableHx.BHxFieldSheet;
import com.tridium.smartTableHx.tab.HxTabUtil;
import com.tridium.smartTableHx.tab.Tab;

import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHxBatchEditFieldSheet extends BHxFieldSheet
{
  
  public static final BHxBatchEditFieldSheet INSTANCE=new BHxBatchEditFieldSheet();
  public static final Type TYPE=Sys.loadType(BHxBatchEditFieldSheet.class);
  
  public Type getType() { return TYPE; }
  
  public void write(HxOp op) throws Exception
  {
    super.write(op);
  }
  
  public void writeRow(Tab tab,HtmlWriter out,HxOp op) throws Exception
  {
    out.w("<tr ");
    out.attr("id",tab.op.getPath());
    out.attr("name",tab.op.getPath());
    out.w("><td class='smartTable-setup-label'>");
    
    out.w("<input ");
    out.attr("type","checkbox");
    // Scoped to tab.op, so each row's checkbox has its own form value that saveRow can find.
    HxTabUtil.scope("rowEnabled",out,tab.op);
    out.w("/>");
    out.safe(SlotPath.unescape(tab.title));
    
    out.w("</td>");
    out.w("<td>");
    writeFieldEditor(tab,out,op);
    out.w("</td></tr>");
  }
  
  public void writeFieldEditor(Tab tab, HtmlWriter out, HxOp op) throws Exception
  {
    tab.write();
  }
  
  public void logMissingProperty(String propertyName,Type valueType,HxOp op)
  {
    // no-op
  }
  
  public void saveRow(Tab tab,Context cx,HxOp op) throws Exception
  {
    // Browsers submit nothing for an unchecked checkbox, so a null value skips the row.
    if (tab.op.getFormValue("rowEnabled")!=null)
      super.saveRow(tab,cx,op);
  }
  
}
