// Stand-in for the host framework's DynamicDialog.
package com.tridium.smartTableHx;

import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.util.LexiconText;

/**
 * A dialog whose buttons each submit it with their own form value set.
 */
public abstract class DynamicDialog
  extends Dialog
{
  public DynamicDialog(String title, Command parent)
  {
    super(title, parent);
  }

  /**
   * A button that submits the dialog with the form value op.scope(name) set to "true".
   */
  protected Command makeSubmitCommand(final String name, final LexiconText label)
  {
    return new Submit()
    {
      public String getDisplayName(HxOp op) { return label.getText(); }

      public String getInvokeCode(HxOp op)
      {
        return "hx.setFormValue(&quot;" + op.scope(name) + "&quot;,&quot;true&quot;);" + super.getInvokeCode(op);
      }
    };
  }
}
