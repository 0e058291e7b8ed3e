// Stand-in for the host framework's Command.
package javax.baja.hx;

import javax.baja.util.TextUtil;

/**
 * An event of a view. A request runs it when its form value HxOp.EVENT is the command's scoped
 * id, op.scope(getId()).
 */
public abstract class Command
{
  public Command(BHxView view)
  {
    this.view = view;
  }

  public BHxView getView() { return view; }

  /**
   * The class name, decapitalized ("SortCommand" gives "sortCommand").
   */
  public String getId()
  {
    String n = getClass().getSimpleName();
    return n.isEmpty() ? "command" : TextUtil.decapitalize(n);
  }

  public String getDisplayName(HxOp op)
  {
    return TextUtil.toFriendly(getId());
  }

  public abstract void handle(HxOp op) throws Exception;

  /**
   * Handles the request if it names this command at this op's scope.
   */
  public boolean process(HxOp op) throws Exception
  {
    if (!op.scope(getId()).equals(op.getRequest().getParameter(HxOp.EVENT))) return false;
    handle(op);
    return true;
  }

  /**
   * Whether the request's event is this command or lies under its scope, op.scope(getId()), where
   * the views of its dialog are.
   */
  public boolean matchesScope(HxOp op)
  {
    String event = op.getRequest().getParameter(HxOp.EVENT);
    String scope = op.scope(getId());
    return event != null && (event.equals(scope) || event.startsWith(scope + "."));
  }

  /**
   * The page script that fires this command (quotes written as &amp;quot; so that it fits in an
   * attribute).
   */
  public String getInvokeCode(HxOp op)
  {
    return "hx.fireEvent(&quot;" + op.scope(getId()) + "&quot;);";
  }

  private final BHxView view;
}
