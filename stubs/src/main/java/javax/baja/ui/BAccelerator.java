// Stand-in for the host framework's BAccelerator: a key shortcut, kept by name only.
package javax.baja.ui;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAccelerator
  extends BSimple
{
  /** No shortcut. */
  public static final BAccelerator NULL = new BAccelerator("null");

  private BAccelerator(String name) { this.name = name; }

  public String toString() { return name; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAccelerator.class);

  private final String name;
}
