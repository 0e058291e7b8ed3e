/*
 * Opens the column setup of a query table. The setup appears either as a dialog hosting
 * BHxQueryTableConfig or, for an op with an empty path, by redirecting to the BWbQueryConfig view
 * of the same ord. Writing the dialog, processing its requests and saving each build a fresh tab
 * under the columns op, so they all address the same fields.
 */
package com.tridium.queryTable.hx;

import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.queryTable.ui.BWbQueryConfig;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.tab.Tab;

import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.security.BIProtected;

public class ColumnsCommand
  extends SmartCommand
{
  public String getName(HxOp op)
  {
    return "columns";
  }
   
  public BCommandEnablePolicy getEnablePolicy()
  {
    return BCommandEnablePolicy.always;
  }

  /**
   * Starts enabled when the target is protected and grants operator read, even if the superclass
   * would not enable it.
   */
  public boolean startsEnabled(HxOp op)
  {
    Object o = op.get();
    if( o instanceof BIProtected )
    {
      if( ((BIProtected)o).getPermissions(op).hasOperatorRead() )
        return true;
    }
    return super.startsEnabled(op);
  }

  public boolean readonlyEnablePolicy(HxOp op)
  {
    return true;
  }

  public void handle(HxOp op)
    throws Exception
  {
    // With an empty path no dialog is opened; the browser is redirected instead.
    if( op.getPath().length() == 0 )
    {
      redirect( op );
      return;
    }

    if (!dlg.isSubmit(op))
    {
      dlg.open(op);
      return;
    }

    getDialogTab(op).save();
    refresh(op);
  }

  public void redirect(HxOp op)
    throws Exception
  {
    BOrd ord = op.getOrd();
    // Appends a view selector; for example, an ord o becomes o|view: followed by the
    // BWbQueryConfig type.
    redirect( op, op.toUri(BOrd.make(ord.toString() + "|view:" + BWbQueryConfig.TYPE ) ) );
  }

  public boolean process(HxOp op)
    throws Exception
  {
    // Requests outside this command's scope are ignored; the rest go to the superclass first and
    // then to the config tab.
    if (!matchesScope(op))
      return false;

    if( super.process(op) )
      return true;

    Tab tab = getDialogTab(op);
    return tab.process();
  }

  public Tab getDialogTab(HxOp op)
  {
    return new Tab(BHxQueryTableConfig.INSTANCE, "Columns", op.make("columns",op));
  }

  class ColumnsCommandDialog
    extends Dialog
  {
    protected void writeContent(HxOp op)
      throws Exception
    {
      getDialogTab(op).write();
    }

    public ColumnsCommandDialog(String displayName, Command parent)
    {
      super(displayName, parent);
    }
  }

  private ColumnsCommandDialog dlg = new ColumnsCommandDialog(getDisplayName(null), this);

  public ColumnsCommand(BHxView view)
  {
    super(view, smartTableHxLex);
  }
  
}
