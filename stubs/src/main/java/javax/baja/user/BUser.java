// Stand-in for the host framework's BUser: a name, its permissions, and components it may not read.
package javax.baja.user;

import java.util.HashSet;
import java.util.Set;

import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUser
  extends BComponent
{
  public BUser() { this("guest", BPermissions.all); }

  public BUser(String name, BPermissions permissions)
  {
    this.userName = name;
    this.permissions = permissions;
  }

  public String getUsername() { return userName; }
  public BPermissions getPermissions() { return permissions; }

  /**
   * The user's permissions on a component; none on a component that was denied, or that lies
   * under a denied one.
   */
  public BPermissions getPermissionsFor(BComponent c)
  {
    for (BComponent p = c; p != null; p = p.getParentComponent())
      if (denied.contains(p)) return BPermissions.none;
    return permissions;
  }

  /** Takes every permission on the component away from this user. */
  public void deny(BComponent c) { denied.add(c); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUser.class);

  private final String userName;
  private final BPermissions permissions;
  private final Set<BComponent> denied = new HashSet<>();
}
