// Stand-in for the host framework's DefaultTableModel: here only the empty model a table starts with.
package javax.baja.ui.table;

public class DefaultTableModel
  extends TableModel
{
  public int getRowCount() { return 0; }

  public int getColumnCount() { return 0; }

  public String getColumnName(int col) { throw new IndexOutOfBoundsException("column " + col); }

  public Object getValueAt(int row, int col) { throw new IndexOutOfBoundsException("row " + row); }
}
