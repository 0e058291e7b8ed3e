/*
 * Checks QueryUtil's query building against the point, reading and note row types, together with
 * BColumnsProvider, TypeSpecPath and BQueryTable. names lists a query's projection columns in
 * order, either all of them or only the hidden ones, formatted like "[a, b]". The groups cover
 * default projections, working copies and validation, adding and reordering columns, provider
 * lookup and the columns a provider makes, encoding of type spec paths, and the query a new table
 * holds.
 */
package com.tridium.queryTable;

import static org.junit.Assert.*;

import com.tridium.bql.filter.BStringFilter;
import com.tridium.queryTable.rows.BNote;
import com.tridium.queryTable.rows.BNoteProvider;
import com.tridium.queryTable.rows.BPoint;
import com.tridium.queryTable.rows.BReading;

import java.util.ArrayList;
import java.util.List;

import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.util.BTypeSpec;

import org.junit.Test;

public class QueryUtilTest
{
  /**
   * Point is the row type used most here. Its default columns are displayName, out, path, status
   * and slotPath.
   */
  static final BTypeSpec POINT = BPoint.TYPE.getTypeSpec();

  /**
   * With hiddenOnly set, only columns whose property carries the HIDDEN flag are listed, still in
   * projection order.
   */
  static String names(BQuery q, boolean hiddenOnly)
  {
    List<String> r = new ArrayList<>();
    BProjection p = q.getProjection();
    for (BProjectionColumn c : p.getProjectionColumns())
      if (!hiddenOnly || Flags.isHidden(p, c.getPropertyInParent())) r.add(c.getName());
    return r.toString();
  }

////////////////////////////////////////////////////////////////
// J1 default queries
////////////////////////////////////////////////////////////////

  @Test
  public void defaultQueryHasDisplayNameSummaryAndPathThenHiddenStatusAndSlotPath()
  {
    BQuery q = QueryUtil.makeQuery(POINT);
    assertEquals(POINT, QueryUtil.getRowType(q));
    // Three visible columns come first, then the hidden status and slotPath.
    assertEquals("[displayName, out, path, status, slotPath]", names(q, false));
    assertEquals("[status, slotPath]", names(q, true));
    // The alias is the readable label, "Display Name", not the column name displayName.
    assertEquals("Display Name", q.getProjection().getProjectionColumns()[0].getAlias());
  }

  @Test
  public void structRowsGetParentLocatorColumns()
  {
    BQuery q = QueryUtil.makeQuery(BReading.TYPE.getTypeSpec());
    // For readings the second column is timestamp, and the hidden tail is parentSlotPath,
    // parentName and name instead of status and slotPath.
    assertEquals("[displayName, timestamp, path, parentSlotPath, parentName, name]", names(q, false));
    assertEquals("[parentSlotPath, parentName, name]", names(q, true));
  }

  @Test
  public void namedColumnsAndUnknownName()
  {
    // Requested columns come in the order given, and the hidden status and slotPath are still
    // appended after them.
    BQuery q = QueryUtil.makeQuery(POINT, new String[] { "note", "out" });
    assertEquals("[note, out, status, slotPath]", names(q, false));
    try
    {
      // An unknown slot name throws IllegalStateException, and the message names the type spec and
      // the slot.
      QueryUtil.makeQuery(POINT, new String[] { "out", "nope" });
      fail();
    }
    catch (IllegalStateException e)
    {
      assertEquals("rows:Point.nope does not exist", e.getMessage());
    }
  }

////////////////////////////////////////////////////////////////
// J2 working copy
////////////////////////////////////////////////////////////////

  @Test
  public void workingCopyTakesTheQuerysOwnColumnsElseTheDefault()
  {
    BQuery own = QueryUtil.makeQuery(POINT, new String[] { "note" });
    BQuery copy = QueryUtil.getWorkingCopy(own, null);
    // The working copy has its own projection object, so editing it leaves the original query
    // unchanged.
    assertNotSame(own.getProjection(), copy.getProjection());
    assertEquals("[note, status, slotPath]", names(copy, false));

    // A query with an extent but no projection gets the default columns in its working copy, while
    // the query itself keeps a null projection.
    BQuery bare = new BQuery();
    bare.from(new BSingleExtent(POINT));
    assertEquals("[displayName, out, path, status, slotPath]", names(QueryUtil.getWorkingCopy(bare, null), false));
    assertNull(bare.getProjection());
  }

  @Test
  public void ensureValidQueryRebuildsOnlyWithoutVisibleColumn()
  {
    // Note is visible here, so validating leaves the named columns as they are.
    BQuery q = QueryUtil.makeQuery(POINT, new String[] { "note" });
    QueryUtil.ensureValidQuery(q);
    assertEquals("[note, status, slotPath]", names(q, false));

    BProjection p = q.getProjection();
    // Hiding note leaves no visible column, so ensureValidQuery replaces the projection with the
    // default one.
    p.setFlags(p.getProperty("note"), Flags.HIDDEN);
    QueryUtil.ensureValidQuery(q);
    assertEquals("[displayName, out, path, status, slotPath]", names(q, false));
  }

  @Test
  public void defaultProjectionIsPositional()
  {
    BQuery q = QueryUtil.makeQuery(POINT);
    assertTrue(QueryUtil.isDefaultProjection(q));
    BProjection p = q.getProjection();
    // The columns stay the same but their order changes, so the projection no longer counts as the
    // default.
    p.reorderToTop(p.getProperty("out"));
    assertFalse(QueryUtil.isDefaultProjection(q));
  }

////////////////////////////////////////////////////////////////
// J3 column helpers
////////////////////////////////////////////////////////////////

  @Test
  public void visibleAddUnhidesAndNeverDuplicates()
  {
    BQuery q = QueryUtil.makeQuery(POINT);
    BProjection p = q.getProjection();
    // Adding a column that already exists returns its existing property and clears its hidden
    // flag; it does not add a second column.
    Property status = QueryUtil.addColumn(q, TypeSpecPath.STATUS);
    assertSame(p.getProperty("status"), status);
    assertFalse(Flags.isHidden(p, status));
    // One hidden column is left, slotPath, after status was made visible.
    assertEquals(1, QueryUtil.getHiddenColumnsCount(q));

    // Asking for a hidden column that is already visible neither hides it nor adds another; the
    // count stays at 5.
    QueryUtil.addHiddenColumn(q, TypeSpecPath.DISPLAY_NAME);
    assertFalse(Flags.isHidden(p, p.getProperty("displayName")));
    assertEquals(5, p.getProjectionColumns().length);
  }

  @Test
  public void reorderPutsHiddenColumnsLast()
  {
    // This starts from no projection, so the helpers below create each column in call order:
    // slotPath, name, status, displayName.
    BQuery q = new BQuery();
    q.from(new BSingleExtent(POINT));
    QueryUtil.addHiddenColumn(q, TypeSpecPath.SLOT_PATH);
    QueryUtil.addColumn(q, TypeSpecPath.NAME);
    QueryUtil.addHiddenColumn(q, TypeSpecPath.STATUS);
    QueryUtil.addColumn(q, TypeSpecPath.DISPLAY_NAME);
    // Visible columns move ahead of hidden ones, and each group keeps its own order.
    QueryUtil.reorderColumns(q);
    assertEquals("[name, displayName, slotPath, status]", names(q, false));
  }

  @Test
  public void columnNamesDefaultFiltersAndSlotFacetColumn()
  {
    BQuery q = QueryUtil.makeQuery(POINT);
    assertFalse(QueryUtil.hasDefaultFilters(q));
    // The third column, path, reads through toDisplayPathString, which is its column name.
    assertEquals("toDisplayPathString", QueryUtil.getColumnName(q.getProjection().getProjectionColumns()[2]));

    // A TypeSpecPath made with a filter makes the query count as having default filters.
    QueryUtil.addColumn(q, new TypeSpecPath(BStatus.TYPE.getTypeSpec(), "note", "Remark", new BStringFilter()));
    assertTrue(QueryUtil.hasDefaultFilters(q));

    // The returned property is named after the slot plus "?". Its column reads the slot's facet
    // through getSlotFacetValue and records BAbsTime as its type spec.
    Property p = QueryUtil.addSlotFacetColumn(q.getProjection(), BAbsTime.TYPE, "out", "Units");
    BProjectionColumn col = (BProjectionColumn)q.getProjection().get(p);
    assertEquals("out?", p.getName());
    assertEquals("queryTable:QueryTableOptions.getSlotFacetValue", QueryUtil.getColumnName(col));
    assertEquals(BAbsTime.TYPE.getTypeSpec(), col.get("typeSpec"));
  }

  @Test
  public void standardColumnsAreSortedComponentGetters()
  {
    // Collects each standard column's path, keeping the order the list gives.
    List<String> paths = new ArrayList<>();
    for (TypeSpecPath c : QueryUtil.getStandardColumns()) paths.add(c.path);
    List<String> sorted = new ArrayList<>(paths);
    sorted.sort(null);
    // The list must already be sorted by path.
    assertEquals(sorted, paths);
    assertTrue(paths.contains("slotPath"));
    assertTrue(paths.contains("toDisplayPathString"));
    // Getter columns are listed under slotPath, not getSlotPath.
    assertFalse(paths.contains("getSlotPath"));
  }

////////////////////////////////////////////////////////////////
// J4 providers
////////////////////////////////////////////////////////////////

  @Test
  public void providerIsChildThenRegistryAgentThenDefault()
  {
    // Point has no provider of its own, and a query without an extent also falls back to the
    // shared default provider.
    assertSame(QueryUtil.defaultProvider, QueryUtil.getProvider(QueryUtil.makeQuery(POINT)));
    assertSame(QueryUtil.defaultProvider, QueryUtil.getProvider(new BQuery()));

    BQuery notes = QueryUtil.makeQuery(BNote.TYPE.getTypeSpec());
    // The note row type has a registered BNoteProvider, which is used when the query has no
    // provider child.
    assertTrue(QueryUtil.getProvider(notes) instanceof BNoteProvider);

    BColumnsProvider first = new BColumnsProvider();
    BColumnsProvider last = new BColumnsProvider();
    // Provider children come before any registered provider, and when there are two, the last one
    // added wins.
    notes.add("p1", first);
    notes.add("p2", last);
    assertSame(last, QueryUtil.getProvider(notes));
  }

  @Test
  public void providerMakesColumnsAndKeys()
  {
    BQuery q = QueryUtil.makeQuery(POINT);
    BColumnsProvider prov = QueryUtil.getProvider(q);
    // The options key is made from the row type spec rows:Point.
    assertEquals("rows$3aPoint", prov.getOptionsKey(q));
    // The default provider picks no sort column for points.
    assertEquals(-1, prov.getDefaultSortColumnIndex(q));

    BStringFilter filter = new BStringFilter();
    // With a null alias, the alias "Parent Name" is built from the path "parent.name". The type
    // spec and the filter are copied onto the column, the filter under DEFAULT_FILTER.
    BProjectionColumn col = prov.makeColumn(new TypeSpecPath(BStatus.TYPE.getTypeSpec(), "parent.name", null, filter), q);
    assertEquals("Parent Name", col.getAlias());
    assertEquals(BStatus.TYPE.getTypeSpec(), col.get("typeSpec"));
    assertSame(filter, col.get(BColumnsProvider.DEFAULT_FILTER));
    assertEquals("parent.name", QueryUtil.getColumnName(col));
  }

  @Test
  public void firstTimestampSortIndexSkipsHiddenColumns()
  {
    BQuery q = QueryUtil.makeQuery(BReading.TYPE.getTypeSpec());
    // Index 1 is the reading's timestamp, the first visible timestamp column.
    assertEquals(1, BColumnsProvider.getDefaultSortColumnIndexForFirstTimestamp(q));
    BProjection p = q.getProjection();
    // With timestamp hidden, no visible timestamp column is left, so the result is -1.
    p.setFlags(p.getProperty("timestamp"), Flags.HIDDEN);
    assertEquals(-1, BColumnsProvider.getDefaultSortColumnIndexForFirstTimestamp(q));
  }

////////////////////////////////////////////////////////////////
// J5 type spec paths
////////////////////////////////////////////////////////////////

  @Test
  public void typeSpecPathNamesAndEncoding()
  {
    // Built-in paths carry readable aliases, and toString gives the alias.
    assertEquals("Slot Path", TypeSpecPath.SLOT_PATH.alias);
    assertEquals("Parent Name", TypeSpecPath.PARENT_NAME.toString());

    // Encoding and then decoding keeps the type spec, the path and the alias.
    TypeSpecPath p = TypeSpecPath.decodeFromString(TypeSpecPath.PARENT_NAME.encodeToString());
    assertEquals("baja:String", p.typeSpec.toString());
    assertEquals("parent.name", p.path);
    assertEquals("Parent Name", p.alias);
  }

////////////////////////////////////////////////////////////////
// J8 query table
////////////////////////////////////////////////////////////////

  @Test
  public void queryTableHoldsItsOwnNewQuery()
  {
    BQueryTable a = new BQueryTable();
    BQueryTable b = new BQueryTable();
    // A new table already holds a query, and two tables never share one.
    assertNotNull(a.getQuery());
    assertNotSame(a.getQuery(), b.getQuery());
    assertEquals("queryTable:QueryTable", BQueryTable.TYPE.toString());
    a.setQuery(QueryUtil.makeQuery(POINT));
    assertEquals(POINT, QueryUtil.getRowType(a.getQuery()));
  }
}
