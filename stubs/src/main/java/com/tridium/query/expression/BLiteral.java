// Stand-in for the host framework's literal expression, which Exprs.simple makes.
package com.tridium.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A constant value, the same for every row.
 */
public class BLiteral
  extends BExpression
{
  public BLiteral() {}

  public BLiteral(BValue value) { add("value", value); }

  public BObject eval(BObject row) { return get("value"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLiteral.class);
}
