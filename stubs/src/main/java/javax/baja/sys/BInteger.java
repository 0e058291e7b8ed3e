// Stand-in for the host framework's BInteger.
package javax.baja.sys;

public final class BInteger
  extends BSimple
{
  public static BInteger make(int i) { return new BInteger(i); }
  public static final BInteger DEFAULT = new BInteger(0);

  private BInteger(int i) { this.i = i; }

  public int getInt() { return i; }
  public String toString() { return String.valueOf(i); }
  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).i == i; }
  public int hashCode() { return i; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);

  private final int i;
}
