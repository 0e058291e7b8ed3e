// Stand-in for the host framework's BHxView.
package javax.baja.hx;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A web view: it writes itself for an op, saves what the request posted, and runs the registered
 * command that the request names.
 */
public abstract class BHxView
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxView.class);

  public abstract void write(HxOp op) throws Exception;

  /**
   * The op's object with the posted values applied; a plain view changes nothing.
   */
  public BObject save(HxOp op) throws Exception
  {
    return op.get();
  }

  /**
   * Runs the first registered command that takes the request.
   */
  public boolean process(HxOp op) throws Exception
  {
    for (Command c : events)
      if (c.process(op)) return true;
    return false;
  }

  public void registerEvent(Command command)
  {
    events.add(command);
  }

  /**
   * A hidden form field with the op's scoped name, posted back with later requests.
   */
  public void writeFormValue(String name, String value, HxOp op)
  {
    op.getHtmlWriter().w("<input ").attr("type", "hidden").attr("name", op.scope(name))
      .attr("id", op.scope(name)).attr("value", value).w("/>");
  }

  private final List<Command> events = new ArrayList<>();
}
