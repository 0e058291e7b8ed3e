// Stand-in for the host framework's BCommandBoundTable.
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

/**
 * A table whose selection enables the commands of its controller's bindings.
 */
public class BCommandBoundTable
  extends BTable
{
  public BCommandBoundTable(TableModel model, CommandBindings.TableController controller)
  {
    super(model);
    bindings = controller.bindings;
    setController(controller);
  }

  protected void selectionChanged()
  {
    // The first call comes from BTable's constructor, before the bindings are set.
    if (bindings != null) bindings.selectionChanged(this, getSelection().getRows().length);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommandBoundTable.class);

  private CommandBindings bindings;
}
