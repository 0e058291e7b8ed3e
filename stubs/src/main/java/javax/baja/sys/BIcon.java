// Stand-in for the host framework's BIcon: it keeps its ord's name, nothing is drawn.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(ord); }

  private BIcon(String ord) { this.ord = ord; }

  public String toString() { return ord; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);

  private final String ord;
}
