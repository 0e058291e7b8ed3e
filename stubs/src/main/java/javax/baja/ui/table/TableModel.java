// Stand-in for the host framework's TableModel.
package javax.baja.ui.table;

/**
 * The rows and columns a table shows; a row may have a subject, the object it stands for.
 */
public abstract class TableModel
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract String getColumnName(int col);

  public abstract Object getValueAt(int row, int col);

  /**
   * The object the row stands for; none by default.
   */
  public Object getSubject(int row) { return null; }
}
