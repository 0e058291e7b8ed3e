// Stand-in for the host framework's BHxFilterSheet.
package com.tridium.smartTableHx.filter;

import java.util.Arrays;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BStringFilter;
import com.tridium.smartTableHx.BHxFieldSheet;
import com.tridium.smartTableHx.tab.HxTabUtil;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.query.BIQueryFilter;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The op's filter set as a row per visible entry. A string filter's pattern is a text input named
 * op.scope(ENTRY + ".pattern"); any other filter is a field sheet at op.scope(ENTRY).
 */
public class BHxFilterSheet
  extends BHxView
{
  public static final BHxFilterSheet INSTANCE = new BHxFilterSheet();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxFilterSheet.class);

  public void write(HxOp op) throws Exception
  {
    BFilterSet set = (BFilterSet)op.get();
    HtmlWriter out = op.getHtmlWriter();
    out.w("<table ").attr("class", "smartTable-filter").w(">");
    for (BFilterEntry e : entries(set))
    {
      String name = e.getName();
      out.w("<tr ").attr("id", op.scope(name)).w("><td class='smartTable-setup-label'>").safe(e.getDisplayName()).w("</td><td>");
      BIQueryFilter filter = e.getFilter();
      if (filter instanceof BStringFilter)
      {
        out.w("<input ").attr("type", "text");
        HxTabUtil.scope(name + ".pattern", out, op);
        out.attr("value", ((BStringFilter)filter).getPattern()).w("/>");
      }
      else if (filter instanceof BComplex)
      {
        BHxFieldSheet.INSTANCE.write(op.make(name, (BComplex)filter, null));
      }
      out.w("</td></tr>");
    }
    out.w("</table>");
  }

  /**
   * Applies the posted filters to the entries; gives the set.
   */
  public BObject save(HxOp op) throws Exception
  {
    BFilterSet set = (BFilterSet)op.get();
    for (BFilterEntry e : entries(set))
    {
      String name = e.getName();
      BIQueryFilter filter = e.getFilter();
      if (filter instanceof BStringFilter)
      {
        String pattern = op.getFormValue(name + ".pattern");
        if (pattern != null) ((BStringFilter)filter).setPattern(pattern.trim());
      }
      else if (filter instanceof BComplex)
      {
        BHxFieldSheet.INSTANCE.save(op.make(name, (BComplex)filter, null));
      }
    }
    return set;
  }

  private static BFilterEntry[] entries(BFilterSet set)
  {
    BFilterEntry[] all = (BFilterEntry[])set.getChildren(BFilterEntry.class);
    int n = 0;
    for (BFilterEntry e : all)
      if (!Flags.isHidden(set, e.getPropertyInParent())) all[n++] = e;
    return Arrays.copyOf(all, n);
  }
}
