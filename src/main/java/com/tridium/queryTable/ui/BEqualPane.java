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
    // The pane wants the widest child's preferred width for each child plus the gaps between
    // children, and the tallest child's preferred height.
    double w = 0;
    double h = 0;
    for(int i=0; i<kids.length; ++i)
    {
      w = Math.max(w, kids[i].getPreferredWidth());
      h = Math.max(h, kids[i].getPreferredHeight());
    }
    setPreferredSize(w*kids.length + getGap()*(kids.length-1), h);
  }

  public void doLayout(BWidget[] kids)
  {
    double w = getWidth();
    double h = getHeight();

    // The gaps are taken between children, so with width 100, 3 children and gap 5, each gets
    // (100 - 10) / 3 = 30. The children start at 0, 35 and 70, and the last ends at 100.
    double wWidget = (w - getGap()*(kids.length-1))/kids.length;

    double x = 0;
    for(int i=0; i<kids.length; ++i)
    {
      kids[i].setBounds(x, 0, wWidget, h);
      // Each child starts one width plus one gap after the previous one.
      x += wWidget + getGap();
    }
  }
}
