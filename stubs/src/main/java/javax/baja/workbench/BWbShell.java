// Stand-in for the host framework's BWbShell: it records the ords it is asked to open.
package javax.baja.workbench;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWbShell
  extends BWidget
{
  /**
   * Opens the ord: recorded, nothing is shown.
   */
  public void hyperlink(BOrd ord)
  {
    opened.add(ord);
  }

  /**
   * The ords opened so far, oldest first.
   */
  public List<BOrd> getOpenedOrds() { return new ArrayList<>(opened); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbShell.class);

  private final List<BOrd> opened = new ArrayList<>();
}
