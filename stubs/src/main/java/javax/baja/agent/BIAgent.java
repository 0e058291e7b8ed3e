// Stand-in for the host framework's BIAgent.
package javax.baja.agent;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIAgent
{
  Type TYPE = Sys.loadType(BIAgent.class);
}
