// Stand-in for the host framework's BEdgePane (only the edges the module sets).
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * A center widget above a bottom widget that gets its preferred height.
 */
public class BEdgePane
  extends BWidget
{
  public void setCenter(BWidget w) { setChild("center", w); }

  /**
   * Replaces the previous bottom widget.
   */
  public void setBottom(BWidget w) { setChild("bottom", w); }

  public void computePreferredSize()
  {
    BWidget center = (BWidget)get("center");
    BWidget bottom = (BWidget)get("bottom");
    double w = 0;
    double h = 0;
    for (BWidget kid : new BWidget[] { center, bottom })
    {
      if (kid == null) continue;
      w = Math.max(w, kid.getPreferredWidth());
      h += kid.getPreferredHeight();
    }
    setPreferredSize(w, h);
  }

  public void doLayout(BWidget[] kids)
  {
    BWidget center = (BWidget)get("center");
    BWidget bottom = (BWidget)get("bottom");
    double bh = bottom == null ? 0 : Math.min(bottom.getPreferredHeight(), getHeight());
    if (bottom != null) bottom.setBounds(0, getHeight() - bh, getWidth(), bh);
    if (center != null) center.setBounds(0, 0, getWidth(), getHeight() - bh);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgePane.class);
}
