// Stand-in for the host framework's BHxBooleanFE.
package com.tridium.hx.fieldeditors;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A true/false select named op.scope("value").
 */
public class BHxBooleanFE
  extends BHxFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxBooleanFE.class);

  public void write(HxOp op) throws Exception
  {
    boolean b = ((BBoolean)op.get()).getBoolean();
    HtmlWriter out = op.getHtmlWriter();
    out.w("<select ").attr("name", op.scope("value")).attr("id", op.scope("value")).w(op.canWrite() ? "" : " disabled").w(">");
    out.w("<option value='true'").w(b ? " selected" : "").w(">true</option>");
    out.w("<option value='false'").w(b ? "" : " selected").w(">false</option>");
    out.w("</select>");
  }

  /**
   * The posted choice; the current value when readonly or not posted.
   */
  public BObject save(HxOp op) throws Exception
  {
    String s = op.getFormValue("value");
    if (s == null || !op.canWrite()) return op.get();
    return BBoolean.make(Boolean.parseBoolean(s));
  }
}
