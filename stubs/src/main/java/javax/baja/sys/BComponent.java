// Stand-in for the host framework's BComponent.
package javax.baja.sys;

import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.space.BSpace;
import javax.baja.user.BUser;

/**
 * A complex with an identity in the station: a slot path, a space once mounted, permissions.
 * A plain instance serves as a folder.
 */
public class BComponent
  extends BComplex
  implements BIProtected
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

  public BComponent() {}

  /**
   * The path of slot names from the root component, "slot:/a/b".
   */
  public SlotPath getSlotPath()
  {
    StringBuilder b = new StringBuilder();
    for (BComplex c = this; c.getParent() != null; c = c.getParent())
      b.insert(0, "/" + c.getName());
    return new SlotPath(b.length() == 0 ? "/" : b.toString());
  }

  public BOrd getSlotPathOrd() { return BOrd.make(getSlotPath().toString()); }

  /**
   * The station's space when this component is mounted under the station, else null.
   */
  public BSpace getSpace()
  {
    BComplex c = this;
    while (c.getParent() != null) c = c.getParent();
    return c == Sys.getStation() ? BSpace.station() : null;
  }

  /**
   * The session this component was reached through; a local station has none.
   */
  public BISession getSession() { return null; }

  /**
   * The requesting user's permissions on this component; all of them for the station itself.
   */
  public BPermissions getPermissions(Context cx)
  {
    BUser user = cx == null ? null : cx.getUser();
    return user == null ? BPermissions.all : user.getPermissionsFor(this);
  }

  public void lease(int depth) {}
}
