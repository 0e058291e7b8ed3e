// Stand-in for the host framework's BProjection.
package javax.baja.query;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "select" clause: its projection column slots, in order.
 */
public class BProjection
  extends BStruct
{
  public BProjectionColumn[] getProjectionColumns() { return (BProjectionColumn[])getChildren(BProjectionColumn.class); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProjection.class);
}
