// Stand-in for the host framework's BTitlePane.
package javax.baja.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * A content widget under a title (the texts are not drawn; the content fills the pane).
 */
public class BTitlePane
  extends BWidget
{
  public static BTitlePane makePane(String title, BWidget content, String subtitle)
  {
    BTitlePane p = new BTitlePane();
    p.add("content", content);
    return p;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTitlePane.class);
}
