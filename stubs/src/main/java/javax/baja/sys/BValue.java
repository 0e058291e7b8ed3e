// Stand-in for the host framework's BValue.
package javax.baja.sys;

/**
 * An object that can be held in a slot.
 */
public abstract class BValue
  extends BObject
{
  public static final Type TYPE = Sys.loadType(BValue.class);

  public BValue newCopy() { return newCopy(false); }

  public abstract BValue newCopy(boolean exact);

  public boolean equivalent(Object o) { return equals(o); }
}
