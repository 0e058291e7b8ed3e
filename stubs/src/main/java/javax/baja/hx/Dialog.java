// Stand-in for the host framework's Dialog.
package javax.baja.hx;

import javax.baja.io.HtmlWriter;

/**
 * A dialog of a command: open writes it into the response; its Submit button posts the
 * command's event again with HxOp.DIALOG set to the command's scoped id, which isSubmit reads.
 */
public abstract class Dialog
{
  public Dialog(String title, Command parent)
  {
    this.title = title;
    this.parent = parent;
  }

  protected abstract void writeContent(HxOp op) throws Exception;

  public Command[] getCommands()
  {
    return new Command[] { new Submit(), makeCancelCommand() };
  }

  protected Command makeCancelCommand()
  {
    return new Command(parent.getView())
    {
      public String getDisplayName(HxOp op) { return "Cancel"; }
      public String getInvokeCode(HxOp op) { return "hx.closeDialog();"; }
      public void handle(HxOp op) {}
    };
  }

  /**
   * Whether this request submits the dialog.
   */
  public boolean isSubmit(HxOp op)
  {
    return op.scope(parent.getId()).equals(op.getRequest().getParameter(HxOp.DIALOG));
  }

  /**
   * Writes the dialog: title, content and buttons.
   */
  public void open(HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    out.w("<div ").attr("class", "hx-dialog").attr("id", op.scope(parent.getId() + ".dialog")).w(">");
    out.w("<div class='hx-dialog-title'>").safe(title).w("</div>");
    out.w("<div class='hx-dialog-content'>");
    writeContent(op);
    out.w("</div><div class='hx-dialog-buttons'>");
    Command[] commands = getCommands();
    for (int i = 0; i < commands.length; i++)
    {
      out.w("<button ").attr("type", "button").w(" onclick='").w(commands[i].getInvokeCode(op)).w("'>");
      out.safe(commands[i].getDisplayName(op)).w("</button>");
    }
    out.w("</div></div>");
  }

  /**
   * Submits the dialog: fires the parent command with the dialog marked as submitted.
   */
  public class Submit
    extends Command
  {
    public Submit()
    {
      super(parent.getView());
    }

    public String getDisplayName(HxOp op) { return "OK"; }

    public String getInvokeCode(HxOp op)
    {
      return "hx.setFormValue(&quot;" + HxOp.DIALOG + "&quot;,&quot;" + op.scope(parent.getId()) + "&quot;);"
        + parent.getInvokeCode(op);
    }

    public void handle(HxOp op) throws Exception
    {
      parent.handle(op);
    }
  }

  private final String title;
  private final Command parent;
}
