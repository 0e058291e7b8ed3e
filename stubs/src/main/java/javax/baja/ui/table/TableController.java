// Stand-in for the host framework's TableController.
package javax.baja.ui.table;

import javax.baja.ui.BMenu;
import javax.baja.ui.event.BMouseEvent;

/**
 * What a table does on user input: BTable.popup and BTable.doubleClick call it.
 */
public class TableController
{
  /**
   * The popup menu for the selected rows; none by default.
   */
  protected BMenu makePopup(TableSubject subject) { return null; }

  protected void cellDoubleClicked(BMouseEvent event, int row, int col) {}
}
