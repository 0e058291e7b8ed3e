// Stand-in for the host framework's ExpressionBuilder.
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.sys.BBoolean;

/**
 * Joins predicate expressions; it may start with none.
 */
public final class ExpressionBuilder
{
  public ExpressionBuilder(BExpression expr) { this.expr = expr; }

  public ExpressionBuilder and(BExpression other)
  {
    if (expr == null) return new ExpressionBuilder(other);
    return new ExpressionBuilder(Funcs.make("baja:Predicate.and", BBoolean.TYPE, expr, other));
  }

  public BExpression getExpression() { return expr; }

  private final BExpression expr;
}
