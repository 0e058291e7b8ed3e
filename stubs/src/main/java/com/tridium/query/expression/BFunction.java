// Stand-in for the host framework's BFunction.
package com.tridium.query.expression;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BFunctionExpression;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * A call of "module:Type.method": the type's public static method, given the row and the values
 * of the argument expressions.
 */
public class BFunction
  extends BFunctionExpression
{
  public static final Property functionName = newProperty(0, BString.DEFAULT, null);
  public static final Property returnType = newProperty(0, BTypeSpec.DEFAULT, null);

  public BFunction() {}

  public BFunction(String name, Type returns, BExpression[] args)
  {
    set(functionName, BString.make(name));
    set(returnType, returns.getTypeSpec());
    // an argument that already sits in another clause is copied, not moved
    for (BExpression a : args) add(null, a.getParent() == null ? a : a.newCopy(true));
  }

  public String getFunctionName() { return getString(functionName); }

  public BObject eval(BObject row)
  {
    String name = getFunctionName();
    int dot = name.lastIndexOf('.');
    Class<?> cls = BTypeSpec.make(name.substring(0, dot)).getResolvedType().getTypeClass();
    BExpression[] args = (BExpression[])getChildren(BExpression.class);
    Object[] values = new Object[args.length + 1];
    values[0] = row;
    for (int i = 0; i < args.length; i++) values[i + 1] = args[i].eval(row);
    for (Method m : cls.getMethods())
    {
      if (!m.getName().equals(name.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) continue;
      if (m.getParameterCount() != values.length) continue;
      try
      {
        return BField.toBObject(m.invoke(null, values));
      }
      catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException("cannot call " + name, e);
      }
    }
    throw new IllegalStateException("no function " + name);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFunction.class);
}
