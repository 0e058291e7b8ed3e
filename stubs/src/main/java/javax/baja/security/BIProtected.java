// Stand-in for the host framework's BIProtected.
package javax.baja.security;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIProtected
{
  Type TYPE = Sys.loadType(BIProtected.class);

  BPermissions getPermissions(Context cx);
}
