// Stand-in for the host framework's BSpace: the station's component space.
package javax.baja.space;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSpace
  extends BObject
{
  /**
   * The space of the station that Sys.getStation() gives.
   */
  public static BSpace station()
  {
    if (station == null || station.root != Sys.getStation()) station = new BSpace(Sys.getStation());
    return station;
  }

  private BSpace(BComponent root) { this.root = root; }

  public BOrd getAbsoluteOrd() { return BOrd.make("station:"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpace.class);

  private static BSpace station;
  private final BComponent root;
}
