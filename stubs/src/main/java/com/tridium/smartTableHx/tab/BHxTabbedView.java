// Stand-in for the host framework's BHxTabbedView: the default web view of a component.
package com.tridium.smartTableHx.tab;

import com.tridium.smartTableHx.BHxFieldSheet;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Shows a component's property sheet (with a title unless the op has the noHeader facet) and
 * saves it. A new component (no parent yet) on an op named "add" under an op named "parent" is
 * added to that op's component when saved.
 */
public class BHxTabbedView
  extends BHxView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxTabbedView.class);

  public static final String noHeader = "noHeader";

  public PropertyTab getPropertyTab(HxOp op)
  {
    return new PropertyTab(BHxFieldSheet.INSTANCE, op);
  }

  /**
   * A question to ask before saving, or null.
   */
  public String getSaveConfirmMessage(HxOp op) throws Exception
  {
    return null;
  }

  public void write(HxOp op) throws Exception
  {
    if (!op.getFacets().getb(noHeader, false))
      HxTabUtil.writeTitle(op.get().asComponent().getDisplayName(op), op);
    getPropertyTab(op).write();
  }

  public boolean process(HxOp op) throws Exception
  {
    return super.process(op) || getPropertyTab(op).process();
  }

  public BObject save(HxOp op) throws Exception
  {
    BComponent comp = (BComponent)getPropertyTab(op).save();
    HxOp parentOp = op.getParent();
    if (comp.getParent() == null && "add".equals(op.getName()) && parentOp != null
      && "parent".equals(parentOp.getName()) && parentOp.get() instanceof BComponent)
    {
      ((BComponent)parentOp.get()).add(null, comp, 0, null, op);
    }
    return comp;
  }

  /**
   * The tab of the properties: a field sheet on the component's op.
   */
  public static class PropertyTab
    extends Tab
  {
    public PropertyTab(BHxView view, HxOp op)
    {
      super(view, "Properties", op);
    }
  }
}
