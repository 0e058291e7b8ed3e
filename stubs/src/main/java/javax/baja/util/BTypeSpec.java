// Stand-in for the host framework's BTypeSpec.
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The name of a type, "module:Name"; it is resolved against the registry when asked.
 */
public final class BTypeSpec
  extends BSimple
{
  public static final BTypeSpec DEFAULT = new BTypeSpec("baja", "Object");

  public static BTypeSpec make(String spec)
  {
    int colon = spec.indexOf(':');
    if (colon < 0) throw new IllegalArgumentException("not a type spec: " + spec);
    return new BTypeSpec(spec.substring(0, colon), spec.substring(colon + 1));
  }

  private BTypeSpec(String moduleName, String typeName)
  {
    this.moduleName = moduleName;
    this.typeName = typeName;
  }

  public String getModuleName() { return moduleName; }
  public String getTypeName() { return typeName; }

  /**
   * Throws for a type that no module holds.
   */
  public TypeInfo getTypeInfo()
  {
    TypeInfo info = Sys.getRegistry().getType(toString());
    if (info == null) throw new IllegalArgumentException("unknown type " + this);
    return info;
  }

  public Type getResolvedType() { return getTypeInfo().getType(); }

  public BObject getInstance() { return getResolvedType().getInstance(); }

  public String toString() { return moduleName + ":" + typeName; }
  public boolean equals(Object o) { return o instanceof BTypeSpec && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);

  private final String moduleName;
  private final String typeName;
}
