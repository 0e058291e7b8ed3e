// Stand-in for the host framework's ConfirmDialog.
package com.tridium.smartTableHx;

import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;

/**
 * Asks to confirm the command; OK submits it.
 */
public class ConfirmDialog
  extends Dialog
{
  public ConfirmDialog(String title, Command parent)
  {
    super(title, parent);
  }

  protected void writeContent(HxOp op) throws Exception
  {
    op.getHtmlWriter().safe(SmartCommand.smartTableHxLex.getText("confirm"));
  }
}
