// Stand-in for the host framework's Funcs.
package javax.baja.query.util;

import com.tridium.query.expression.BFunction;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BFunctionExpression;
import javax.baja.sys.Type;

public final class Funcs
{
  private Funcs() {}

  /**
   * A call of "module:Type.method" that returns a value of the given type.
   */
  public static BFunctionExpression make(String name, Type returns, BExpression... args)
  {
    return new BFunction(name, returns, args);
  }
}
