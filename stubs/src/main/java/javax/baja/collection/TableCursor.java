// Stand-in for the host framework's TableCursor.
package javax.baja.collection;

import javax.baja.sys.BObject;

/**
 * Walks a table's rows: the row's object, each column's value, and its text.
 */
public interface TableCursor
  extends Cursor
{
  BITable getTable();

  BObject get(Column col);

  /** The value's text; "<null>" for no value. */
  String getString(Column col);
}
