// Stand-in for the host framework's BField.
package com.tridium.query.expression;

import java.lang.reflect.Method;

import javax.baja.query.BExpression;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A dotted path of fields from the row: each step takes the property of that name, else the
 * getter getName(), getName(Context), name() or name(Context).
 */
public class BField
  extends BExpression
{
  public static final Property fieldPath = newProperty(0, BString.DEFAULT, null);

  public BField() {}

  public BField(String path) { set(fieldPath, BString.make(path)); }

  public String getFieldPath() { return getString(fieldPath); }

  public BObject eval(BObject row)
  {
    Object v = row;
    for (String step : getFieldPath().split("\\."))
    {
      if (v == null) return null;
      v = step(v, step);
    }
    return toBObject(v);
  }

  private static Object step(Object v, String step)
  {
    if (v instanceof BComplex && ((BComplex)v).getProperty(step) != null)
      return ((BComplex)v).get(step);
    String cap = "get" + Character.toUpperCase(step.charAt(0)) + step.substring(1);
    for (String name : new String[] { cap, step })
    {
      Method m = method(v.getClass(), name);
      if (m == null) continue;
      try
      {
        return m.getParameterCount() == 0 ? m.invoke(v) : m.invoke(v, (Object)null);
      }
      catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException("cannot read " + step + " of " + v, e);
      }
    }
    return null;
  }

  private static Method method(Class<?> cls, String name)
  {
    for (Method m : cls.getMethods())
    {
      if (!m.getName().equals(name)) continue;
      Class<?>[] p = m.getParameterTypes();
      if (p.length == 0 || (p.length == 1 && p[0] == Context.class)) return m;
    }
    return null;
  }

  static BObject toBObject(Object v)
  {
    if (v == null || v instanceof BObject) return (BObject)v;
    if (v instanceof Boolean) return BBoolean.make((Boolean)v);
    if (v instanceof Integer) return BInteger.make((Integer)v);
    if (v instanceof Double) return BDouble.make((Double)v);
    return BString.make(String.valueOf(v));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BField.class);
}
