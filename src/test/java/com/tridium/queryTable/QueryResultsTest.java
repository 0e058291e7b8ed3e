/*
 * Checks what the table's queries yield and how BQueryTableOptions stores projections, sort state
 * and filter sets per query. JUnit makes a new instance for each test, so each test gets its own
 * TestStation, an empty options object and a working copy of the station table's query, and none
 * of these are shared. run compiles a query with the query engine for the table's space, rooted at
 * the station root, executes it, and collects one column's strings in cursor order. The
 * empty-extent check uses run to show that a query can keep a row type yet yield no rows.
 */
package com.tridium.queryTable;

import static org.junit.Assert.*;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BStringFilter;
import com.tridium.query.BQueryEngine;
import com.tridium.queryTable.rows.BPoint;
import com.tridium.queryTable.rows.BReading;
import com.tridium.queryTable.rows.TestStation;
import com.tridium.queryTable.ui.BQueryTableOptions;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.query.BProjection;
import javax.baja.query.BQuery;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;

import org.junit.Test;

public class QueryResultsTest
{
  final TestStation station = new TestStation();
  final BQueryTableOptions options = new BQueryTableOptions();
  final BQuery query = QueryUtil.getWorkingCopy(station.table.getQuery(), null);

  /** The values of one column of the query run on the station, row by row. */
  List<String> run(BQuery q, String column)
  {
    // Compiled relative to "station:|slot:/", so the extent is searched across the whole
    // TestStation.
    BITable t = BQueryEngine.make(station.table.getSpace()).compile(q, BOrd.make("station:|slot:/")).execute();
    // Columns are looked up by name. A slot-facet column's name carries a trailing "?", as
    // "units?" below shows.
    Column col = t.getColumns().get(column);
    List<String> r = new ArrayList<>();
    // The loop runs until next() returns false, so an empty result gives an empty list.
    for (TableCursor c = (TableCursor)t.cursor(); c.next(); ) r.add(c.getString(col));
    return r;
  }

////////////////////////////////////////////////////////////////
// J6 options
////////////////////////////////////////////////////////////////

  @Test
  public void storedProjectionIsACopyAndGoesWhenEveryColumnIsHidden()
  {
    BProjection p = query.getProjection();
    // The default point query has five columns: displayName, out, path, and the hidden status and
    // slotPath.
    options.setProjection(query, p, null);
    BProjection stored = options.getProjection(query, null);
    assertNotSame(p, stored);
    assertEquals(5, stored.getProjectionColumns().length);

    // A deep copy, so hiding columns here leaves the working query's projection untouched.
    BProjection hidden = (BProjection)p.newCopy(true);
    // Hides displayName, out and path. Status and slotPath were already hidden, so no visible
    // column remains, and storing such a projection drops the stored entry.
    for (int i = 0; i < 3; i++) hidden.setFlags(hidden.getDynamicPropertiesArray()[i], Flags.HIDDEN);
    options.setProjection(query, hidden, null);
    assertNull(options.getProjection(query, null));
  }

  @Test
  public void sortTogglesOnTheSameColumnAndTimestampsStartDescending()
  {
    // -1 means no sort column has been chosen for this query yet.
    assertEquals(-1, options.getSortColumnIndex(query));
    options.setSortColumnIndex(query, 2);
    assertTrue(options.getSortColumnAsc(query));
    // Choosing the same index again flips the direction from ascending to descending.
    options.setSortColumnIndex(query, 2);
    assertFalse(options.getSortColumnAsc(query));
    // A different index starts ascending again, whatever the previous column's direction was.
    options.setSortColumnIndex(query, 1);
    assertTrue(options.getSortColumnAsc(query));
    assertTrue(options.getSortColumnAscForIndex(query));

    // For the reading row type, index 1 is the timestamp column, so the default direction there is
    // descending.
    BQuery readings = QueryUtil.makeQuery(BReading.TYPE.getTypeSpec());
    options.setSortColumnIndex(readings, 1);
    assertFalse(options.isDefaultAsc(readings));
    assertFalse(options.getSortColumnAscForIndex(readings));
  }

  @Test
  public void filterSetFollowsTheProjection()
  {
    // Built from the projection alone when no earlier set is passed. Each column gets an entry, a
    // hidden column's entry is hidden too, and no filter starts active.
    BFilterSet set = BQueryTableOptions.rebuildFilterSet(query, null, null);
    assertTrue(BQueryTableOptions.isFilterSetValid(query, set));
    assertTrue(Flags.isHidden(set, set.getProperty("slotPath")));
    assertTrue(set.get("out") instanceof BFilterEntry);
    assertFalse(set.anyActive());

    BProjection p = query.getProjection();
    // Hiding out in the projection makes the old set stale. Rebuilding from it gives a valid set
    // in which out is hidden as well.
    p.setFlags(p.getProperty("out"), Flags.HIDDEN);
    assertFalse(BQueryTableOptions.isFilterSetValid(query, set));
    set = BQueryTableOptions.rebuildFilterSet(query, set, null);
    assertTrue(BQueryTableOptions.isFilterSetValid(query, set));
    assertTrue(Flags.isHidden(set, set.getProperty("out")));

    options.setFilterSet(query, set);
    // The options hold the set object itself, not a copy.
    assertSame(set, options.getFilterSet(query));
    options.removeFilterSet(query);
    assertNull(options.getFilterSet(query));
  }

  @Test
  public void anActiveFilterOnAHiddenColumnIsNotAVisibleOne()
  {
    BFilterSet set = BQueryTableOptions.rebuildFilterSet(query, null, null);
    ((BStringFilter)((BFilterEntry)set.get("slotPath")).getFilter()).setPattern("p");
    assertTrue(set.anyActive());
    // The filter is active, but only on a hidden column, so it does not count as a visible active
    // filter.
    assertFalse(BQueryTableOptions.anyVisibleActive(set));

    ((BStringFilter)((BFilterEntry)set.get("displayName")).getFilter()).setPattern("2");
    assertTrue(BQueryTableOptions.anyVisibleActive(set));
  }

  @Test
  public void slotFacetColumnGivesEachRowItsSlotsFacet()
  {
    // Each row reads the "units" facet of its own out slot, giving kW, W and kW for the three
    // station points in cursor order.
    QueryUtil.addSlotFacetColumn(query.getProjection(), BString.TYPE, "units", "Units");
    assertEquals("[kW, W, kW]", run(query, "units?").toString());
    // A plain string value has no slot facets, so the result is null.
    assertNull(BQueryTableOptions.getSlotFacetValue(BString.make("x"), BString.make("units")));
    // A point that is not in the station has no units facet set, so the result is also null.
    assertNull(BQueryTableOptions.getSlotFacetValue(new BPoint(), BString.make("units")));
  }

////////////////////////////////////////////////////////////////
// J7 empty extent
////////////////////////////////////////////////////////////////

  @Test
  public void emptyExtentKeepsItsRowTypeAndYieldsNoRows()
  {
    // The station holds three points, so the normal extent yields three rows.
    assertEquals(3, run(query, "slotPath").size());
    // An empty extent carries the point type spec but matches nothing.
    query.from(new BEmptyExtent(BPoint.TYPE.getTypeSpec()));
    // Rebuilding the default columns for another type keeps the row type of the empty extent, as
    // the next assert shows.
    QueryUtil.makeQuery(query, BReading.TYPE.getTypeSpec());
    assertEquals(BPoint.TYPE.getTypeSpec(), QueryUtil.getRowType(query));
    assertTrue(run(query, "slotPath").isEmpty());
  }
}
