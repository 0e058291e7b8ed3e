// Stand-in for the host framework's ErrorDialog.
package com.tridium.smartTableHx;

import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;

/**
 * Shows an error; its only button closes it.
 */
public class ErrorDialog
  extends Dialog
{
  public ErrorDialog(String title, Command parent, Throwable error)
  {
    super(title, parent);
    this.error = error;
  }

  protected void writeContent(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<div class='hx-error'>").safe(String.valueOf(error)).w("</div>");
  }

  public Command[] getCommands()
  {
    return new Command[] { makeCancelCommand() };
  }

  private final Throwable error;
}
