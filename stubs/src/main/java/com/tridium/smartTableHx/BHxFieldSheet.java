// Stand-in for the host framework's BHxFieldSheet.
package com.tridium.smartTableHx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import com.tridium.smartTableHx.tab.Tab;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A property sheet of the op's complex: a row per visible property (only those named by the
 * "fields" facet, when present), each edited by the field editor agent of its value in a sub-op
 * named as the property. save writes the rows' values back into the complex.
 */
public class BHxFieldSheet
  extends BHxView
{
  public static final BHxFieldSheet INSTANCE = new BHxFieldSheet();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxFieldSheet.class);

  private static final String FIELDS = "fields";

  /**
   * Facets that limit a sheet to the named properties.
   */
  public static BFacets getFieldsProvidedFacets(String[] properties)
  {
    return BFacets.make(FIELDS, BString.make(String.join(",", properties)));
  }

  public void write(HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<table ").attr("class", "smartTable-setup-panel").w(">");
    for (Tab tab : rows(op)) writeRow(tab, out, op);
    out.w("</table>");
  }

  public void writeRow(Tab tab, HtmlWriter out, HxOp op) throws Exception
  {
    out.w("<tr ").attr("id", tab.op.getPath()).w("><td class='smartTable-setup-label'>");
    out.safe(tab.title).w("</td><td>");
    writeFieldEditor(tab, out, op);
    out.w("</td></tr>");
  }

  public void writeFieldEditor(Tab tab, HtmlWriter out, HxOp op) throws Exception
  {
    tab.write();
  }

  public void logMissingProperty(String propertyName, Type valueType, HxOp op)
  {
    LOG.fine("no field editor for " + propertyName + " (" + valueType + ") at " + op.getPath());
  }

  public boolean process(HxOp op) throws Exception
  {
    if (super.process(op)) return true;
    for (Tab tab : rows(op))
      if (tab.process()) return true;
    return false;
  }

  public BObject save(HxOp op) throws Exception
  {
    for (Tab tab : rows(op)) saveRow(tab, op, op);
    return op.get();
  }

  /**
   * Sets the row's saved value on its property when it changed.
   */
  public void saveRow(Tab tab, Context cx, HxOp op) throws Exception
  {
    BComplex complex = (BComplex)op.get();
    Property p = complex.getProperty(tab.op.getName());
    if (p == null || Flags.isReadonly(complex, p)) return;
    BValue value = (BValue)tab.save();
    if (value != null && !value.equivalent(complex.get(p))) complex.set(p, value, cx);
  }

  private List<Tab> rows(HxOp op)
  {
    BComplex complex = (BComplex)op.get();
    String fields = op.getFacets().gets(FIELDS, null);
    List<String> only = fields == null ? null : Arrays.asList(fields.split(","));
    List<Tab> rows = new ArrayList<>();
    Property[] props = complex.getPropertiesArray();
    for (int i = 0; i < props.length; i++)
    {
      Property p = props[i];
      if (Flags.isHidden(complex, p)) continue;
      if (only != null && !only.contains(p.getName())) continue;
      BValue value = complex.get(p);
      BHxFieldEditor fe = BHxFieldEditor.makeFor(value, op);
      if (fe == null)
      {
        logMissingProperty(p.getName(), value.getType(), op);
        continue;
      }
      HxOp rowOp = op.make(p.getName(), value, p.getFacets());
      if (Flags.isReadonly(complex, p)) rowOp.setReadonly(true);
      rows.add(new Tab(fe, p.getDefaultDisplayName(op), rowOp));
    }
    return rows;
  }

  private static final Logger LOG = Logger.getLogger("smartTableHx");
}
