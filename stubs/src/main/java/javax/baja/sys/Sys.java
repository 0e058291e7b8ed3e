// Stand-in for the host framework's Sys.
package javax.baja.sys;

import java.util.HashMap;
import java.util.Map;

import javax.baja.registry.Registry;
import javax.baja.registry.TypeInfo;

/**
 * Types, the registry and the station.
 */
public final class Sys
{
  private Sys() {}

  /**
   * The type of a class: the module that names the class in its descriptor, else the last segment
   * of the class's package; the name is the class name less its leading "B".
   */
  public static synchronized Type loadType(Class<?> cls)
  {
    Type t = types.get(cls);
    if (t != null) return t;
    TypeInfo info = getRegistry().getTypeForClass(cls.getName());
    if (info != null)
      t = new Type(cls, info.getModuleName(), info.getTypeName());
    else
    {
      String name = cls.getSimpleName();
      if (name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1))) name = name.substring(1);
      String pkg = cls.getPackage().getName();
      t = new Type(cls, pkg.substring(pkg.lastIndexOf('.') + 1), name);
      getRegistry().addType(t.getModuleName(), t.getTypeName(), cls.getName());
    }
    types.put(cls, t);
    return t;
  }

  public static BModule getModuleForClass(Class<?> cls)
  {
    TypeInfo info = getRegistry().getTypeForClass(cls.getName());
    return new BModule(info != null ? info.getModuleName() : loadType(cls).getModuleName());
  }

  public static Registry getRegistry()
  {
    if (registry == null) registry = new Registry();
    return registry;
  }

  /**
   * The station the host part has started, or null.
   */
  public static BComponent getStation() { return station; }

  public static void setStation(BComponent root) { station = root; }

  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static Registry registry;
  private static BComponent station;
}
