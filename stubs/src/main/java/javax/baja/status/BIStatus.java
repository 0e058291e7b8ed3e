// Stand-in for the host framework's BIStatus.
package javax.baja.status;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIStatus
{
  Type TYPE = Sys.loadType(BIStatus.class);

  BStatus getStatus();
}
