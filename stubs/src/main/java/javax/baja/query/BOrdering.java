// Stand-in for the host framework's BOrdering.
package javax.baja.query;

import com.tridium.query.BOrderByCol;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The "order by" clause: its columns, first one first.
 */
public class BOrdering
  extends BStruct
{
  public static BOrdering make(BOrderByCol... cols)
  {
    BOrdering o = new BOrdering();
    for (BOrderByCol c : cols) o.add(null, c);
    return o;
  }

  public BOrderByCol[] getColumns() { return (BOrderByCol[])getChildren(BOrderByCol.class); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdering.class);
}
