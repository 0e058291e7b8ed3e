// Stand-in for the host framework's BITable.
package javax.baja.collection;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Rows of objects with a value per column.
 */
public interface BITable
  extends BICollection
{
  Type TYPE = Sys.loadType(BITable.class);

  ColumnList getColumns();

  Cursor cursor();
}
