// Stand-in for the host framework's ColumnList.
package javax.baja.collection;

/**
 * A table's columns in order.
 */
public final class ColumnList
{
  public ColumnList(Column[] columns) { this.columns = columns.clone(); }

  public int size() { return columns.length; }
  public Column get(int i) { return columns[i]; }

  /** The column of that name, or null. */
  public Column get(String name)
  {
    for (Column c : columns)
      if (c.getName().equals(name)) return c;
    return null;
  }

  public Column[] list() { return columns.clone(); }

  private final Column[] columns;
}
