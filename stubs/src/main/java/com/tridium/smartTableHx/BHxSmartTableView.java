// Stand-in for the host framework's BHxSmartTableView.
package com.tridium.smartTableHx;

import com.tridium.smartTableHx.tab.HxTabUtil;

import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A table page: the header (writeTableHeader), the rows (writeContents) in a tbody whose id is
 * the contents' id, the hidden "selection" form value and the buttons (getButtonCommands).
 */
public abstract class BHxSmartTableView
  extends BHxView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxSmartTableView.class);

  public abstract void writeTableHeader(HxOp op) throws Exception;

  public abstract TableContents writeContents(HxOp op) throws Exception;

  public SmartCommand[] getButtonCommands(HxOp op)
  {
    return new SmartCommand[0];
  }

  public void write(HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<div ").attr("class", "smartTable").attr("id", op.scope("smartTable"));
    int height = op.getFacets().geti("height", 0);
    if (height > 0) out.attr("style", "height:" + height + "px;overflow:auto;");
    out.w(">");
    writeFormValue("selection", "", op);
    out.w("<table class='smartTable-table'><thead>");
    writeTableHeader(op);
    out.w("</thead>");
    writeRows(writeContents(op), op);
    out.w("</table>");
    SmartCommand[] commands = getButtonCommands(op);
    if (commands.length > 0) HxTabUtil.writeCommands(commands, true, op);
    out.w("</div>");
  }

  /**
   * Writes the rows again.
   */
  public void reloadTable(HxOp op) throws Exception
  {
    writeRows(writeContents(op), op);
  }

  /**
   * False when the op's "enabled" facet is false.
   */
  public boolean isEnabled(HxOp op)
  {
    return op.getFacets().getb("enabled", true);
  }

  /**
   * Whether row ids are prefixed with the op's path (see scopeId).
   */
  public boolean scopeRowIds(HxOp op)
  {
    return false;
  }

  /**
   * The row id prefixed with the op's path and '~'.
   */
  public String scopeId(String id, HxOp op)
  {
    return op.getPath() + "~" + id;
  }

  public static BFacets makeHeightFacets(int height)
  {
    return BFacets.make("height", BInteger.make(height));
  }

  private void writeRows(TableContents tc, HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<tbody ").attr("id", tc.id);
    SmartCommand action = defaultAction(op);
    if (action != null) out.w(" ondblclick='").w(action.getInvokeCode(op)).w("'");
    out.w(">");
    for (int i = 0; i < tc.tr.size(); i++)
    {
      TableContents.Tr tr = tc.tr.get(i);
      out.w("<tr ").attr("id", tr.id).attr("class", "smartTable-row").w(">");
      for (int j = 0; j < tr.td.size(); j++)
      {
        TableContents.Td td = tr.td.get(j);
        String cls = "smartTable-row1";
        if (td.additionalClassName != null) cls += " " + td.additionalClassName;
        out.w("<td ").attr("class", cls).w(">");
        if (j == 0 && tr.icons != null)
          for (BImage icon : tr.icons) HxUtil.makeImage(icon, op);
        out.safe(td.text).w("</td>");
      }
      out.w("</tr>");
    }
    out.w("</tbody>");
  }

  private SmartCommand defaultAction(HxOp op)
  {
    SmartCommand[] commands = getButtonCommands(op);
    for (int i = 0; i < commands.length; i++)
      if (commands[i].isDefaultAction()) return commands[i];
    return null;
  }
}
