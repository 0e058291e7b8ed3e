package com.tridium.queryTable;

import javax.baja.query.BQuery;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Component that stores one query in its query property. The property defaults to a new BQuery,
 * and table behaviour comes from QueryUtil acting on it.
 */
public class BQueryTable extends BComponent {
////////////////////////////////////////////////////////////////
// Property "query"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>query</code> property.
   * @see #getQuery
   * @see #setQuery
   */
  public static final Property query = newProperty(0, new BQuery(), null);

  /**
   * Get the <code>query</code> property.
   * @see #query
   */
  public BQuery getQuery() { return (BQuery)get(query); }

  /**
   * Set the <code>query</code> property.
   * @see #query
   */
  public void setQuery(BQuery v) { set(query, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BQueryTable.class);
}
