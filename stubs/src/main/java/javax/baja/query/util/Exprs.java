// Stand-in for the host framework's Exprs.
package javax.baja.query.util;

import com.tridium.query.expression.BLiteral;

import javax.baja.query.BExpression;
import javax.baja.sys.BSimple;

public final class Exprs
{
  private Exprs() {}

  public static BExpression simple(BSimple value) { return new BLiteral(value); }
}
