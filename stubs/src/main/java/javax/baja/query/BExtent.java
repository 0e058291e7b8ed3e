// Stand-in for the host framework's BExtent.
package javax.baja.query;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "from" clause.
 */
public abstract class BExtent
  extends BStruct
{
  /**
   * The slot path ords of the only rows to keep, or null to keep every row.
   */
  public String[] list() { return null; }

  public static final Type TYPE = Sys.loadType(BExtent.class);
}
