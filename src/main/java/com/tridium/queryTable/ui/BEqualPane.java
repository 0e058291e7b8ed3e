package com.tridium.queryTable.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 *  Lays out its Widgets horizontally with equal widths.
 **/
public class BEqualPane
    extends BWidget
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.queryTable.ui.BEqualPane(3982607502)1.0$ @*/

  ////////////////////////////////////////////////////////////////
  // Property "gap"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>gap</code> property.
   * Number of pixels between children.
   * @see com.tridium.queryTable.ui.BEqualPane#getGap
   * @see com.tridium.queryTable.ui.BEqualPane#setGap
   */
  public static final Property gap = newProperty(0, 5, null);

  /**
   * Get the <code>gap</code> property.
   * Number of pixels between children.
   * @see com.tridium.queryTable.ui.BEqualPane#gap
   */
  public double getGap() { return getDouble(gap); }

  /**
   * Set the <code>gap</code> property.
   * Number of pixels between children.
   * @see com.tridium.queryTable.ui.BEqualPane#gap
   */
  public void setGap(double v) { setDouble(gap, v, null); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEqualPane.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Work
////////////////////////////////////////////////////////////////

  public void computePreferredSize()
  {
    BWidget[] kids = getChildWidgets();
    // Each child is given a nominal width of 10 plus the gaps between children, so 3 children with
    // a gap of 5 give 30 + 10 = 40 wide by 10 high.
    double w = kids.length*10 + getGap()*(kids.length-1);
    double h = 10;
    setPreferredSize(w, h);
  }

  public void doLayout(BWidget[] kids)
  {
    double w = getWidth();
    double h = getHeight();

    // The gap is taken once per child, so with width 100, 3 children and gap 5, each gets (100 -
    // 15) / 3 = 28.33. The children start at 0, 33.33 and 66.67, and the last ends at 95.
    double wWidget = (w - getGap()*kids.length)/kids.length;

    double x = 0;
    for(int i=0; i<kids.length; ++i)
    {
      kids[i].setBounds(x, 0, wWidget, h);
      // Each child starts one width plus one gap after the previous one.
      x += wWidget + getGap();
    }
  }
}
