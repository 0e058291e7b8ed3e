// Stand-in for the host framework's BImage: it keeps its name, no pixels.
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BImage
  extends BSimple
{
  public static BImage make(BIcon icon) { return new BImage(icon.toString(), false); }

  public static BImage make(String ord) { return new BImage(ord, false); }

  private BImage(String ord, boolean highlighted)
  {
    this.ord = ord;
    this.highlighted = highlighted;
  }

  public BImage getHighlightedImage() { return new BImage(ord, true); }
  public boolean isHighlighted() { return highlighted; }

  public String toString() { return ord; }
  public boolean equals(Object o) { return o instanceof BImage && ((BImage)o).ord.equals(ord) && ((BImage)o).highlighted == highlighted; }
  public int hashCode() { return ord.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BImage.class);

  private final String ord;
  private final boolean highlighted;
}
