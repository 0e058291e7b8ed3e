// Stand-in for the host framework's Command.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

/**
 * An action of a widget; its label and icon come from the given module's lexicon under its key.
 */
public class Command
{
  /**
   * The module is given (not read from the owner's type, which may not be set yet); the owner
   * widget is not needed by the stand-in.
   */
  public Command(BWidget owner, BModule module, String key)
  {
    this.lexicon = Lexicon.make(module.getModuleName());
    this.key = key;
  }

  /**
   * The lexicon's "key.label", else that key.
   */
  public String getLabel() { return lexicon.getText(key + ".label"); }

  /**
   * The image named by the lexicon's "key.icon" (else by that key); images keep only their name.
   */
  public BImage getIcon() { return BImage.make(lexicon.getText(key + ".icon")); }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /**
   * Keys are not modelled: nothing presses them.
   */
  public void setAccelerator(BAccelerator accelerator) {}

  /**
   * Runs the command: calls doInvoke.
   */
  public CommandArtifact invoke()
    throws Exception
  {
    return doInvoke();
  }

  public CommandArtifact doInvoke()
    throws Exception
  {
    return null;
  }

  private final Lexicon lexicon;
  private final String key;
  private boolean enabled = true;
}
