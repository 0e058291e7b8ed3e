// Stand-in for the host framework's BSimple.
package javax.baja.sys;

/**
 * An immutable value: copies are the value itself.
 */
public abstract class BSimple
  extends BValue
{
  public static final Type TYPE = Sys.loadType(BSimple.class);

  public BValue newCopy(boolean exact) { return this; }
}
