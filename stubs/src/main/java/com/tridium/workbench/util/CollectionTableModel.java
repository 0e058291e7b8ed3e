// Stand-in for the host framework's CollectionTableModel.
package com.tridium.workbench.util;

import java.util.ArrayList;
import java.util.List;

import com.tridium.data.BDataRow;

import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Cursor;
import javax.baja.collection.TableCursor;
import javax.baja.sys.Context;
import javax.baja.ui.table.TableModel;

/**
 * A table model of a BITable: its rows are read once from the table's cursor, each kept as a
 * BDataRow (the row's subject); its columns are the table's.
 */
public class CollectionTableModel
  extends TableModel
{
  public CollectionTableModel(BITable table, Context cx)
  {
    this.table = table;
    this.cx = cx;
    this.columns = table.getColumns();
    Cursor c = table.cursor();
    while (c.next())
      rows.add(new BDataRow((TableCursor)c));
  }

  public BITable getBITable() { return table; }

  public int getRowCount() { return rows.size(); }

  public int getColumnCount() { return columns.size(); }

  /**
   * The column's display name.
   */
  public String getColumnName(int col) { return columns.get(col).getDisplayName(cx); }

  /**
   * The row's value in the column.
   */
  public Object getValueAt(int row, int col) { return rows.get(row).get(columns.get(col)); }

  /**
   * The row's BDataRow.
   */
  public Object getSubject(int row) { return rows.get(row); }

  private final BITable table;
  private final Context cx;
  private final ColumnList columns;
  private final List<BDataRow> rows = new ArrayList<>();
}
