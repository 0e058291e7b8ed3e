// Stand-in for the host framework's BObject.
package javax.baja.sys;

import javax.baja.agent.AgentList;

/**
 * Root of every object of the object model.
 */
public abstract class BObject
{
  public abstract Type getType();
  public static final Type TYPE = Sys.loadType(BObject.class);

  public BComponent asComponent() { return (BComponent)this; }

  public AgentList getAgents() { return getAgents(null); }

  public AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(getType().getTypeInfo()); }

  public String toString(Context cx) { return toString(); }
}
