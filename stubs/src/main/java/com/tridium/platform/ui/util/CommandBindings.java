// Stand-in for the host framework's CommandBindings.
package com.tridium.platform.ui.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComplex;
import javax.baja.ui.Command;

/**
 * Commands with the policy that enables them from the number of selected rows of a
 * BCommandBoundTable. On each selection change the table's nearest enclosing Support (the table
 * itself or an ancestor, usually the view) is told each command's enabled state.
 */
public class CommandBindings
{
  /**
   * Applies the enabled state of a bound command.
   */
  public interface Support
  {
    void setBoundCommandEnabled(Command cmd, boolean enable);
  }

  /**
   * The controller of a BCommandBoundTable; it carries the bindings to the table.
   */
  public static class TableController
    extends javax.baja.ui.table.TableController
  {
    public TableController(CommandBindings bindings) { this.bindings = bindings; }

    final CommandBindings bindings;
  }

  public void addCommand(Command cmd, BCommandEnablePolicy policy)
  {
    commands.add(cmd);
    policies.add(policy);
  }

  /**
   * Updates the commands for a selection of that many rows of the table.
   */
  void selectionChanged(BCommandBoundTable table, int selected)
  {
    Support support = null;
    for (BComplex c = table; c != null && support == null; c = c.getParent())
      if (c instanceof Support) support = (Support)c;
    if (support == null) return;
    for (int i = 0; i < commands.size(); i++)
      support.setBoundCommandEnabled(commands.get(i), policies.get(i).isEnabled(selected));
  }

  private final List<Command> commands = new ArrayList<>();
  private final List<BCommandEnablePolicy> policies = new ArrayList<>();
}
