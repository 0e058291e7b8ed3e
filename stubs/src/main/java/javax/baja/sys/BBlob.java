// Stand-in for the host framework's BBlob.
package javax.baja.sys;

public final class BBlob
  extends BSimple
{
  private BBlob() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBlob.class);
}
