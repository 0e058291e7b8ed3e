// Stand-in for the host framework's TableSubject: the rows an action is about.
package javax.baja.ui.table;

public class TableSubject
{
  public TableSubject(int[] rows) { this.rows = rows.clone(); }

  public int[] getRows() { return rows.clone(); }

  private final int[] rows;
}
