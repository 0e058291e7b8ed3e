// Stand-in for the host framework's BHxEnumFE.
package com.tridium.hx.fieldeditors;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A select of the range's tags named op.scope("value"), whose option values are the ordinals.
 * The range is the "range" facet, else the value's own.
 */
public class BHxEnumFE
  extends BHxFieldEditor
{
  public static final BHxEnumFE INSTANCE = new BHxEnumFE();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxEnumFE.class);

  public void write(HxOp op) throws Exception
  {
    BDynamicEnum value = (BDynamicEnum)op.get();
    BEnumRange range = range(op);
    int[] ordinals = range.getOrdinals();
    HtmlWriter out = op.getHtmlWriter();
    out.w("<select ").attr("name", op.scope("value")).attr("id", op.scope("value")).w(op.canWrite() ? "" : " disabled").w(">");
    for (int i = 0; i < ordinals.length; i++)
    {
      out.w("<option ").attr("value", "" + ordinals[i]).w(ordinals[i] == value.getOrdinal() ? " selected" : "").w(">");
      out.safe(range.getTag(ordinals[i])).w("</option>");
    }
    out.w("</select>");
  }

  /**
   * The posted ordinal in the range; the current value when readonly, not posted or out of the
   * range.
   */
  public BObject save(HxOp op) throws Exception
  {
    String s = op.getFormValue("value");
    if (s == null || !op.canWrite()) return op.get();
    BEnumRange range = range(op);
    try
    {
      int ordinal = Integer.parseInt(s.trim());
      if (ordinal >= 0 && ordinal < range.getOrdinals().length) return BDynamicEnum.make(ordinal, range);
    }
    catch (NumberFormatException e)
    {
      // not an ordinal: keep the value
    }
    return op.get();
  }

  private static BEnumRange range(HxOp op)
  {
    BObject r = op.getFacets().get("range");
    return r instanceof BEnumRange ? (BEnumRange)r : ((BDynamicEnum)op.get()).getRange();
  }
}
