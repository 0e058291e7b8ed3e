// Stand-in for the host framework's BStruct.
package javax.baja.sys;

/**
 * A complex that is a plain value: it has only properties.
 */
public abstract class BStruct
  extends BComplex
{
  public static final Type TYPE = Sys.loadType(BStruct.class);
}
