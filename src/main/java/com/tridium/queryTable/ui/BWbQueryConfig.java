package com.tridium.queryTable.ui;

import com.tridium.query.BProjCol;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;

import javax.baja.naming.SlotPath;
import javax.baja.query.BProjection;
import javax.baja.query.BQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;

/**
 * Workbench view that shows a query table's columns in a BQueryColumnTable, where they can be
 * renamed and deleted. Saving stores the columns in the user's options.
 */
public class BWbQueryConfig extends BWbView {

  public static final Lexicon lex = Lexicon.make(BWbQueryConfig.class);

////////////////////////////////////////////////////////////////
// ColumnModel
////////////////////////////////////////////////////////////////

  /**
   * The visible columns of the working projection: name, display name and type. The subject of a
   * row is its BProjCol.
   */
  public class ColumnModel extends TableModel {
    public int getRowCount() {
      return getColumns().length;
    }

    public int getColumnCount() {
      return 3;
    }

    public String getColumnName(int col) {
      switch (col) {
        case 0: return lex.getText("name");
        case 1: return lex.getText("displayName");
        default: return lex.getText("fromType");
      }
    }

    public Object getValueAt(int row, int col) {
      BProjCol column = getColumns()[row];
      switch (col) {
        case 0: return SlotPath.unescape(column.getName());
        case 1: return column.getAlias();
        default: return "" + column.get("typeSpec");
      }
    }

    public Object getSubject(int row) {
      return getColumns()[row];
    }

    /**
     * Removes the selected columns from the working projection and refreshes the table.
     */
    public void deleteSelection() {
      BProjCol[] columns = getColumns();
      int[] rows = table.getSelection().getRows();
      for (int i = 0; i < rows.length; i++) {
        working.getProjection().remove(columns[rows[i]].getPropertyInParent());
      }
      table.fireTableModified(null);
    }

    private BProjCol[] getColumns() {
      Array result = new Array(BProjCol.class);
      if (working == null) return (BProjCol[])result.trim();
      BProjection proj = working.getProjection();
      BProjCol[] cols = (BProjCol[])proj.getChildren(BProjCol.class);
      for (int i = 0; i < cols.length; i++) {
        if (!Flags.isHidden(proj, cols[i].getPropertyInParent())) result.add(cols[i]);
      }
      return (BProjCol[])result.trim();
    }
  }

////////////////////////////////////////////////////////////////
// BWbQueryConfig
////////////////////////////////////////////////////////////////

  public BWbQueryConfig() {
    table = new BQueryColumnTable(new ColumnModel());
    setContent(table);
  }

  public void doLoadValue(BObject arg, Context cx) {
    BQueryTable qTbl = (BQueryTable)arg;
    working = QueryUtil.getWorkingCopy(qTbl.getQuery(), cx);
    table.fireTableModified(null);
  }

  /**
   * Stores the working projection in the user's options, or removes the stored one when the
   * columns are the default ones.
   */
  public void doSaveValue(BObject value, Context cx) {
    BQueryTableOptions options = BQueryTableOptions.make();
    if (QueryUtil.isDefaultProjection(working)) {
      options.removeProjection(working);
    }
    else {
      options.setProjection(working, working.getProjection(), cx);
    }
  }

////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }

  BQueryColumnTable table;
  BQuery working;

  public static final Type TYPE = Sys.loadType(BWbQueryConfig.class);
}
