// Stand-in for the host framework's BPermissions.
package javax.baja.security;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A set of permission bits, plus the super user mark.
 */
public final class BPermissions
  extends BSimple
{
  public static final int OPERATOR_READ = 0x01;
  public static final int OPERATOR_WRITE = 0x02;
  public static final int ADMIN_READ = 0x04;
  public static final int ADMIN_WRITE = 0x08;

  public static final BPermissions none = new BPermissions(0, false);
  public static final BPermissions operatorRead = new BPermissions(OPERATOR_READ, false);
  public static final BPermissions all = new BPermissions(0x0f, false);
  public static final BPermissions superUser = new BPermissions(0x0f, true);

  public static BPermissions make(int bits) { return new BPermissions(bits, false); }

  private BPermissions(int bits, boolean superUser)
  {
    this.bits = bits;
    this.su = superUser;
  }

  public boolean has(BPermissions p) { return (bits & p.bits) == p.bits; }
  public boolean hasOperatorRead() { return (bits & OPERATOR_READ) != 0; }
  public boolean hasAdminWrite() { return (bits & ADMIN_WRITE) != 0; }
  public boolean isSuperUser() { return su; }

  public String toString() { return Integer.toHexString(bits) + (su ? " super" : ""); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissions.class);

  private final int bits;
  private final boolean su;
}
