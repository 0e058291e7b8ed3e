// Stand-in for the host framework's BMenu: named commands, never shown.
package javax.baja.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMenu
  extends BWidget
{
  /**
   * Adds an entry; the command is returned so its accelerator can be set.
   */
  public Command add(String name, Command command)
  {
    items.put(name, command);
    return command;
  }

  /**
   * The command of the entry of that name, or null: the host part picks an entry with it.
   */
  public Command getCommand(String name) { return items.get(name); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenu.class);

  private final Map<String, Command> items = new LinkedHashMap<>();
}
