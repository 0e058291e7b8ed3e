// Stand-in for the host framework's BFilterEntry.
package com.tridium.bql.filter;

import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One column's filter: the column's display name, its expression and the filter on it.
 */
public class BFilterEntry
  extends BComponent
{
  public static final Property copied = newProperty(0, false, null);
  public static final Property displayName = newProperty(0, BString.DEFAULT, null);

  public BFilterEntry() {}

  public BFilterEntry(boolean copied, String displayName, BIQueryFilter filter, BExpression expr)
  {
    setBoolean(BFilterEntry.copied, copied, null);
    setString(BFilterEntry.displayName, displayName, null);
    add("filter", (BValue)filter);
    add("expression", expr);
  }

  public String getDisplayName() { return getString(displayName); }
  public BIQueryFilter getFilter() { return (BIQueryFilter)get("filter"); }
  public BExpression getExpression() { return (BExpression)get("expression"); }

  /**
   * Whether its filter is active.
   */
  public boolean getActive() { return getFilter() != null && getFilter().isActive(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterEntry.class);
}
