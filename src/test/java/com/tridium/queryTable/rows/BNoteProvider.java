package com.tridium.queryTable.rows;

import com.tridium.queryTable.BColumnsProvider;

import javax.baja.query.BQuery;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Test provider agent registered on rows:Note; it sorts by its first column.
 */
public class BNoteProvider
  extends BColumnsProvider
{
  public int getDefaultSortColumnIndex(BQuery query) { return 0; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNoteProvider.class);
}
