// Stand-in for the host framework's BFunctionExpression.
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An expression that calls a named function.
 */
public abstract class BFunctionExpression
  extends BExpression
{
  public static final Type TYPE = Sys.loadType(BFunctionExpression.class);
}
