// Stand-in for the host framework's BWidget: a node of a widget tree that is never drawn.
package javax.baja.ui;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A widget: its child widgets are its slots holding widgets; it has bounds in its parent and a
 * preferred size, and lays its children out.
 */
public class BWidget
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);

////////////////////////////////////////////////////////////////
// Application
////////////////////////////////////////////////////////////////

  /**
   * The application the host part is running, or null when none runs.
   */
  public static BWidget getApplication() { return application; }

  /**
   * The host part sets the running application (for example its BWbShell), null when it stops.
   */
  public static void setApplication(BWidget app) { application = app; }

  private static BWidget application;

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  /**
   * The values of this widget's slots that are widgets, in slot order.
   */
  public BWidget[] getChildWidgets()
  {
    return (BWidget[])getChildren(BWidget.class);
  }

////////////////////////////////////////////////////////////////
// Bounds
////////////////////////////////////////////////////////////////

  public void setBounds(double x, double y, double width, double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public double getWidth() { return width; }
  public double getHeight() { return height; }

////////////////////////////////////////////////////////////////
// Layout
////////////////////////////////////////////////////////////////

  public void setPreferredSize(double width, double height)
  {
    prefWidth = width;
    prefHeight = height;
  }

  public double getPreferredWidth() { return prefWidth; }
  public double getPreferredHeight() { return prefHeight; }

  /**
   * Sets the preferred size; the children's are already computed. By default the largest of the
   * children's (0 by 0 without children).
   */
  public void computePreferredSize()
  {
    double w = 0;
    double h = 0;
    for (BWidget kid : getChildWidgets())
    {
      w = Math.max(w, kid.getPreferredWidth());
      h = Math.max(h, kid.getPreferredHeight());
    }
    setPreferredSize(w, h);
  }

  /**
   * Sets the bounds of the children; by default each one fills this widget.
   */
  public void doLayout(BWidget[] kids)
  {
    for (BWidget kid : kids)
      kid.setBounds(0, 0, getWidth(), getHeight());
  }

  /**
   * Computes the preferred sizes of this subtree (children first), then lays it out from this
   * widget down with doLayout.
   */
  public void relayout()
  {
    prefer(this);
    layout(this);
  }

  private static void prefer(BWidget w)
  {
    for (BWidget kid : w.getChildWidgets()) prefer(kid);
    w.computePreferredSize();
  }

  private static void layout(BWidget w)
  {
    BWidget[] kids = w.getChildWidgets();
    w.doLayout(kids);
    for (BWidget kid : kids) layout(kid);
  }

  /**
   * Nothing is drawn.
   */
  public void repaint() {}

  /**
   * Puts a widget in the slot of that name, adding the slot when it is missing.
   */
  protected void setChild(String name, BWidget child)
  {
    if (getProperty(name) != null) set(name, child);
    else add(name, child);
  }

  private double x;
  private double y;
  private double width;
  private double height;
  private double prefWidth;
  private double prefHeight;
}
