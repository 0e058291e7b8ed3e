// Stand-in for the host framework's BDataRow: one table row's values, read by column.
package com.tridium.data;

import java.util.HashMap;
import java.util.Map;

import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDataRow
  extends BObject
{
  /**
   * The values of the cursor's current row, for every column of its table.
   */
  public BDataRow(TableCursor cursor)
  {
    for (Column c : cursor.getTable().getColumns().list())
    {
      values.put(c, cursor.get(c));
      strings.put(c, cursor.getString(c));
    }
  }

  public BObject get(Column c) { return values.get(c); }
  public String getString(Column c) { return strings.get(c); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataRow.class);

  private final Map<Column, BObject> values = new HashMap<>();
  private final Map<Column, String> strings = new HashMap<>();
}
