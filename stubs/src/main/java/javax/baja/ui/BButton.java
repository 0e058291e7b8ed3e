// Stand-in for the host framework's BButton.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A button that runs a command; the host part presses it with getCommand().invoke().
 */
public class BButton
  extends BWidget
{
  public BButton(Command command) { this.command = command; }

  public Command getCommand() { return command; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButton.class);

  private final Command command;
}
