// Stand-in for the host framework's BExpression.
package javax.baja.query;

import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A value computed from a row.
 */
public abstract class BExpression
  extends BStruct
{
  /**
   * The value of this expression on the row's object, or null.
   */
  public abstract BObject eval(BObject row);

  public BExpression newExprCopy() { return (BExpression)newCopy(true); }

  public static final Type TYPE = Sys.loadType(BExpression.class);
}
