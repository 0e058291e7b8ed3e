// Stand-in for the host framework's BHalign: horizontal alignment (only the one the module uses).
package javax.baja.ui.enums;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHalign
  extends BSimple
{
  /** Stretched to the full width. */
  public static final BHalign fill = new BHalign("fill");

  private BHalign(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHalign.class);

  private final String tag;
}
