// Stand-in for the host framework's BHxFieldEditor.
package javax.baja.hx;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A view that edits one value: write shows it, save gives the posted value.
 */
public abstract class BHxFieldEditor
  extends BHxView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxFieldEditor.class);

  /**
   * The default field editor agent of the value's type, or null when it has none.
   */
  public static BHxFieldEditor makeFor(BValue value, HxOp op)
  {
    AgentList agents = value.getAgents(op).filter(AgentFilter.is(BHxFieldEditor.TYPE));
    if (agents.size() == 0) return null;
    return (BHxFieldEditor)agents.getDefault().getInstance();
  }
}
