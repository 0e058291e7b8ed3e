// Stand-in for the host framework's BTable: a model, a row selection and a controller, never drawn.
package javax.baja.ui.table;

import java.util.Arrays;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

/**
 * The host part selects rows with select, opens the popup with popup and double-clicks with
 * doubleClick. A new model or a table change clears the selection.
 */
public class BTable
  extends BWidget
{
  public BTable(TableModel model) { setModel(model); }

  public TableModel getModel() { return model; }

  public void setModel(TableModel model)
  {
    this.model = model;
    setSelection(new int[0]);
  }

  public void setController(TableController controller) { this.controller = controller; }

  /**
   * The selected rows, ascending.
   */
  public TableSubject getSelection() { return new TableSubject(selection); }

  /**
   * The model's rows or columns changed.
   */
  public void fireTableModified(Object event) { setSelection(new int[0]); }

////////////////////////////////////////////////////////////////
// Host part
////////////////////////////////////////////////////////////////

  /**
   * Selects these rows (in place of the previous selection), as a user's clicks would.
   */
  public void select(int... rows)
  {
    for (int r : rows)
      if (r < 0 || r >= model.getRowCount()) throw new IndexOutOfBoundsException("row " + r + " of " + model.getRowCount());
    setSelection(Arrays.stream(rows).distinct().sorted().toArray());
  }

  /**
   * The controller's popup menu for the selection (a right click), or null.
   */
  public BMenu popup()
  {
    return controller == null ? null : controller.makePopup(getSelection());
  }

  /**
   * Double-clicks a cell: its row becomes the selection, then the controller is told.
   */
  public void doubleClick(int row, int col)
  {
    select(row);
    if (controller != null) controller.cellDoubleClicked(new BMouseEvent(), row, col);
  }

  private void setSelection(int[] rows)
  {
    selection = rows;
    selectionChanged();
  }

  /**
   * Called after the selection changed.
   */
  protected void selectionChanged() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTable.class);

  private TableModel model;
  private TableController controller;
  private int[] selection = new int[0];
}
