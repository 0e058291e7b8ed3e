// Stand-in for the host framework's BHxStringFE.
package com.tridium.hx.fieldeditors;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.HxOp;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A text input named op.scope("value"), for strings and numbers.
 */
public class BHxStringFE
  extends BHxFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxStringFE.class);

  public void write(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<input ").attr("type", "text").attr("name", op.scope("value")).attr("id", op.scope("value"))
      .attr("value", op.get().toString()).w(op.canWrite() ? "" : " disabled").w("/>");
  }

  /**
   * The posted text, as a number when the edited value is one (a text that is no number throws);
   * the current value when readonly or not posted.
   */
  public BObject save(HxOp op) throws Exception
  {
    String s = op.getFormValue("value");
    if (s == null || !op.canWrite()) return op.get();
    if (op.get() instanceof BDouble) return BDouble.make(Double.parseDouble(s.trim()));
    if (op.get() instanceof BInteger) return BInteger.make(Integer.parseInt(s.trim()));
    return BString.make(s);
  }
}
