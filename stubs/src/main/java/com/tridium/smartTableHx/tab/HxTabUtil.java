// Stand-in for the host framework's HxTabUtil.
package com.tridium.smartTableHx.tab;

import com.tridium.smartTableHx.SmartCommand;

import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;

/**
 * Small writers shared by the smart table pages. Events are written as plain script text.
 */
public final class HxTabUtil
{
  private HxTabUtil() {}

  public static final String CLICK = "click";
  public static final String DOUBLE_CLICK = "dblclick";
  public static final String FIRE_EVENT = "hx.fireEvent";
  public static final String FIRE_ROW_EVENT = "smartTable.fireRowEvent";
  public static final boolean CALL_NOW = true;

  public static void writeTitle(String title, HxOp op)
  {
    op.getHtmlWriter().w("<div class='smartTable-title'>").safe(title).w("</div>");
  }

  /**
   * A button per command; with checkEnabled a button starts disabled unless the command
   * startsEnabled.
   */
  public static void writeCommands(SmartCommand[] commands, boolean checkEnabled, HxOp op)
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<div class='smartTable-buttons'>");
    for (int i = 0; i < commands.length; i++)
    {
      SmartCommand c = commands[i];
      out.w("<button ").attr("type", "button").attr("id", op.scope(c.getId()))
        .w(" onclick='").w(c.getInvokeCode(op)).w("'");
      if (checkEnabled && !c.startsEnabled(op)) out.w(" disabled");
      out.w(">");
      HxUtil.makeImage(c.getIcon(op), op);
      out.safe(c.getDisplayName(op)).w("</button>");
    }
    out.w("</div>");
  }

  /**
   * A blob's text shortened for a table cell.
   */
  public static String blobDisplay(String s)
  {
    return s == null || s.length() <= 32 ? s : s.substring(0, 32) + "...";
  }

  /**
   * Writes the name and id attributes of a form field named op.scope(name).
   */
  public static void scope(String name, HtmlWriter out, HxOp op)
  {
    out.attr("name", op.scope(name)).attr("id", op.scope(name));
  }

  public static void getSpacerDiv(HxOp op)
  {
    op.getHtmlWriter().w("<div class='smartTable-spacer'></div>");
  }

  /**
   * A script that fires the command path.id on the element's event; with callNow it also fires
   * it at once.
   */
  public static void addEvent(String event, String fire, boolean callNow, String elementId, String path, String commandId, HxOp op)
  {
    String scoped = path.isEmpty() ? commandId : path + "." + commandId;
    String call = fire + "(\"" + scoped + "\");";
    HtmlWriter out = op.getHtmlWriter();
    out.w("<script>hx.addEvent(\"").w(elementId).w("\",\"").w(event).w("\",function(){").w(call).w("});");
    if (callNow) out.w(call);
    out.w("</script>");
  }
}
