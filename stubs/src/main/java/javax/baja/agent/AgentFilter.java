// Stand-in for the host framework's AgentFilter.
package javax.baja.agent;

import javax.baja.sys.Type;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /**
   * Keeps the agents whose type is the given type or one of its subtypes.
   */
  public static AgentFilter is(final Type type)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo agent) { return agent.getAgentType().is(type); }
    };
  }
}
