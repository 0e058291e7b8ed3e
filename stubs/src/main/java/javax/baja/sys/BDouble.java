// Stand-in for the host framework's BDouble.
package javax.baja.sys;

public final class BDouble
  extends BSimple
{
  public static BDouble make(double d) { return new BDouble(d); }
  public static final BDouble DEFAULT = new BDouble(0);

  private BDouble(double d) { this.d = d; }

  public double getDouble() { return d; }
  public String toString() { return String.valueOf(d); }
  public boolean equals(Object o) { return o instanceof BDouble && ((BDouble)o).d == d; }
  public int hashCode() { return Double.hashCode(d); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double d;
}
