// Stand-in for the host framework's AgentInfo.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;

public final class AgentInfo
{
  public AgentInfo(TypeInfo agentType) { this.agentType = agentType; }

  public TypeInfo getAgentType() { return agentType; }

  /**
   * A new instance of the agent's type.
   */
  public BObject getInstance() { return agentType.getInstance(); }

  public String toString() { return agentType.toString(); }

  private final TypeInfo agentType;
}
