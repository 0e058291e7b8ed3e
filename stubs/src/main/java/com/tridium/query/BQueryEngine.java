// Stand-in for the host framework's BQueryEngine: runs a query over the station's components.
package com.tridium.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Cursor;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.query.BExpression;
import javax.baja.query.BExtent;
import javax.baja.query.BOrdering;
import javax.baja.query.BPredicate;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.space.BSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BQueryEngine
  extends BObject
{
  /**
   * An engine over the space; its base ords resolve against the station.
   */
  public static BQueryEngine make(BSpace space) { return new BQueryEngine(); }

  private BQueryEngine() {}

  public Compiled compile(BQuery query, BOrd base) { return new Compiled((BQuery)query.newCopy(true), base); }

  /**
   * A query bound to the ord of the component it runs under.
   */
  public class Compiled
  {
    Compiled(BQuery query, BOrd base)
    {
      this.query = query;
      this.base = base;
    }

    /**
     * The rows of the extent's type under the base, depth first: components of that type, or for
     * another type the values of that type inside them; then the extent's list, the predicate and
     * the ordering; a column per projection column.
     */
    public BITable execute()
    {
      Type rowType = ((BSingleExtent)query.getExtent()).getBaseExtent().getResolvedType();
      List<BObject> rows = new ArrayList<>();
      collect((BComplex)base.get(), rowType, rows);

      BExtent extent = query.getExtent();
      if (extent.list() != null)
      {
        List<String> keep = Arrays.asList(extent.list());
        rows.removeIf(r -> !(r instanceof BComponent) || !keep.contains(((BComponent)r).getSlotPathOrd().toString()));
      }
      BPredicate where = query.getPredicate();
      if (where != null) rows.removeIf(r -> !where.accepts(r));
      BOrdering order = query.getOrdering();
      if (order != null)
      {
        rows.sort((a, b) -> {
          for (BOrderByCol c : order.getColumns())
          {
            int r = compare(c.getExpression().eval(a), c.getExpression().eval(b));
            if (r != 0) return c.isDescending() ? -r : r;
          }
          return 0;
        });
      }

      List<Col> cols = new ArrayList<>();
      BProjection proj = query.getProjection();
      if (proj != null)
        for (BProjectionColumn pc : proj.getProjectionColumns()) cols.add(new Col(pc));
      return new Table(rows, cols.toArray(new Col[0]));
    }

    private final BQuery query;
    private final BOrd base;
  }

  private static void collect(BComplex c, Type rowType, List<BObject> rows)
  {
    if (c.getType().is(rowType)) rows.add(c);
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if (v instanceof BComplex) collect((BComplex)v, rowType, rows);
      else if (v != null && v.getType().is(rowType)) rows.add(v);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static int compare(BObject a, BObject b)
  {
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable)a).compareTo(b);
    if (a instanceof BInteger && b instanceof BInteger) return Integer.compare(((BInteger)a).getInt(), ((BInteger)b).getInt());
    if (a instanceof BDouble && b instanceof BDouble) return Double.compare(((BDouble)a).getDouble(), ((BDouble)b).getDouble());
    return a.toString().compareTo(b.toString());
  }

  static final class Col
    implements Column
  {
    Col(BProjectionColumn pc)
    {
      this.name = pc.getName();
      this.alias = pc.getAlias();
      this.expr = pc.getColumnExpression();
      BValue spec = pc.get("typeSpec");
      this.type = spec instanceof BTypeSpec ? ((BTypeSpec)spec).getResolvedType() : BString.TYPE;
    }

    public String getName() { return name; }
    public String getDisplayName(Context cx) { return alias; }
    public Type getType() { return type; }
    public BFacets getFacets() { return BFacets.NULL; }

    final String name;
    final String alias;
    final BExpression expr;
    final Type type;
  }

  static final class Table
    extends BObject
    implements BITable
  {
    Table(List<BObject> rows, Col[] cols)
    {
      this.rows = rows;
      this.cols = cols;
    }

    public ColumnList getColumns() { return new ColumnList(cols); }
    public BITable toTable() { return this; }
    public Cursor cursor() { return new RowCursor(this); }

    public Type getType() { return BITable.TYPE; }

    final List<BObject> rows;
    final Col[] cols;
  }

  static final class RowCursor
    implements TableCursor
  {
    RowCursor(Table table) { this.table = table; }

    public boolean next() { return ++i < table.rows.size(); }
    public BObject get() { return table.rows.get(i); }
    public BITable getTable() { return table; }
    public BObject get(Column col) { return ((Col)col).expr.eval(get()); }

    public String getString(Column col)
    {
      BObject v = get(col);
      return v == null ? "<null>" : v.toString(null);
    }

    private final Table table;
    private int i = -1;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BQueryEngine.class);

}
