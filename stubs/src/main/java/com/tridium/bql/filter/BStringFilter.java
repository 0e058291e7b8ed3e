// Stand-in for the host framework's BStringFilter.
package com.tridium.bql.filter;

import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.query.util.Exprs;
import javax.baja.query.util.Funcs;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Keeps the rows whose column text contains the pattern; active when it has a pattern.
 */
public class BStringFilter
  extends BComponent
  implements BIQueryFilter
{
  public static final Property pattern = newProperty(0, BString.DEFAULT, null);

  public String getPattern() { return getString(pattern); }
  public void setPattern(String v) { setString(pattern, v, null); }

  public void init(BObject instance) {}

  public boolean isActive() { return getPattern().length() > 0; }

  public BExpression makeExpression(BExpression column)
  {
    return Funcs.make("bql:StringFilter.contains", BBoolean.TYPE, (BExpression)column.newCopy(true), Exprs.simple(BString.make(getPattern())));
  }

  /**
   * The function behind makeExpression.
   */
  public static BBoolean contains(BObject row, BObject value, BObject pattern)
  {
    return BBoolean.make(value != null && value.toString(null).contains(pattern.toString()));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringFilter.class);
}
