// Stand-in for the host framework's BOrderByCol.
package com.tridium.query;

import javax.baja.query.BExpression;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One "order by" column: an expression, ascending unless desc() was called.
 */
public class BOrderByCol
  extends BStruct
{
  public static final Property descending = newProperty(0, false, null);

  public BOrderByCol() {}

  public BOrderByCol(BExpression expr) { add("expression", expr); }

  public BOrderByCol desc()
  {
    set(descending, BBoolean.TRUE);
    return this;
  }

  public boolean isDescending() { return getBoolean(descending); }
  public BExpression getExpression() { return (BExpression)get("expression"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrderByCol.class);
}
