// Stand-in for the host framework's AgentList.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * Agents in order of preference; the first is the default.
 */
public final class AgentList
{
  public AgentList(List<AgentInfo> agents) { this.agents = agents; }

  public AgentList filter(AgentFilter f)
  {
    List<AgentInfo> r = new ArrayList<>();
    for (AgentInfo a : agents)
      if (f.include(a)) r.add(a);
    return new AgentList(r);
  }

  public int size() { return agents.size(); }

  public AgentInfo getDefault()
  {
    if (agents.isEmpty()) throw new IllegalStateException("no agent");
    return agents.get(0);
  }

  private final List<AgentInfo> agents;
}
