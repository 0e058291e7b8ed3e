// Stand-in for the host framework's BBorderPane.
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * One content widget inside insets.
 */
public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content, BInsets insets)
  {
    this.insets = insets;
    add("content", content);
  }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left)
  {
    this(content, BInsets.make(top, right, bottom, left));
  }

  public void computePreferredSize()
  {
    super.computePreferredSize();
    setPreferredSize(getPreferredWidth() + insets.left + insets.right,
                     getPreferredHeight() + insets.top + insets.bottom);
  }

  public void doLayout(BWidget[] kids)
  {
    double w = Math.max(0, getWidth() - insets.left - insets.right);
    double h = Math.max(0, getHeight() - insets.top - insets.bottom);
    for (BWidget kid : kids)
      kid.setBounds(insets.left, insets.top, w, h);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorderPane.class);

  private final BInsets insets;
}
