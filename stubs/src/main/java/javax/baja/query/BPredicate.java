// Stand-in for the host framework's BPredicate.
package javax.baja.query;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "where" clause: rows whose expression is true are kept.
 */
public class BPredicate
  extends BStruct
{
  public BPredicate() {}

  public BPredicate(BExpression expr) { add("expr", expr); }

  public BExpression getPredicateExpr() { return (BExpression)get("expr"); }

  public boolean accepts(BObject row)
  {
    return getPredicateExpr() == null || test(getPredicateExpr().eval(row));
  }

  /**
   * The function behind ExpressionBuilder.and: both operands true.
   */
  public static BBoolean and(BObject row, BObject a, BObject b)
  {
    return BBoolean.make(test(a) && test(b));
  }

  private static boolean test(BObject v) { return v instanceof BBoolean && ((BBoolean)v).getBoolean(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPredicate.class);
}
