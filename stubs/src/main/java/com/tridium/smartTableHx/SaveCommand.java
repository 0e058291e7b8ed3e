// Stand-in for the host framework's SaveCommand.
package com.tridium.smartTableHx;

import com.tridium.platform.ui.util.BCommandEnablePolicy;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;

/**
 * The save button of a page: enabled once the page is modified; its handling is onHandle.
 */
public abstract class SaveCommand
  extends SmartCommand
{
  public SaveCommand(BHxView view)
  {
    super(view, smartTableHxLex);
  }

  public String getName(HxOp op) { return "save"; }

  public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.always; }

  public boolean startsEnabled(HxOp op) { return false; }

  /**
   * A question the browser asks before it saves, or null.
   */
  public String getConfirmMessage(HxOp op) throws Exception { return null; }

  public String getInvokeCode(HxOp op)
  {
    String message = null;
    try
    {
      message = getConfirmMessage(op);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    if (message == null) return super.getInvokeCode(op);
    return "if(confirm(&quot;" + message + "&quot;)){" + super.getInvokeCode(op) + "}";
  }

  public void handle(HxOp op) throws Exception
  {
    onHandle(op);
  }

  public abstract void onHandle(HxOp op) throws Exception;

  /**
   * Marks the page modified, which enables its save button.
   */
  public static void setModified(HxOp op)
  {
    op.getHtmlWriter().w("save.modified();");
  }
}
