package com.tridium.queryTable.rows;

import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

/**
 * Test input: a station with a folder of three points (p2 in fault, each slot with a "units"
 * facet) and a query table over rows:Point.
 */
public final class TestStation
{
  public final BComponent root = new BComponent();
  public final BComponent folder = new BComponent();
  public final BQueryTable table = new BQueryTable();

  public TestStation()
  {
    root.add("folder", folder);
    folder.add("p1", new BPoint(3, BStatus.DEFAULT), 0, BFacets.make("units", BString.make("kW")), null);
    folder.add("p2", new BPoint(1, BStatus.make(BStatus.FAULT)), 0, BFacets.make("units", BString.make("W")), null);
    folder.add("p3", new BPoint(2, BStatus.DEFAULT), 0, BFacets.make("units", BString.make("kW")), null);
    table.setQuery(QueryUtil.makeQuery(BPoint.TYPE.getTypeSpec()));
    root.add("table", table);
    Sys.setStation(root);
  }

  public BPoint point(String name) { return (BPoint)folder.get(name); }
}
