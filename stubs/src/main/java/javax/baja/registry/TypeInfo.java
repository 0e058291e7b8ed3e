// Stand-in for the host framework's TypeInfo.
package javax.baja.registry;

import java.lang.reflect.Modifier;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * What a module's descriptor says of one type; the class is loaded only when asked for.
 */
public final class TypeInfo
{
  TypeInfo(String moduleName, String typeName, String className)
  {
    this.moduleName = moduleName;
    this.typeName = typeName;
    this.className = className;
  }

  public String getModuleName() { return moduleName; }
  public String getTypeName() { return typeName; }

  /**
   * The class, not yet initialized.
   */
  public Class<?> getTypeClass()
  {
    try
    {
      return Class.forName(className, false, TypeInfo.class.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalStateException("missing class of " + this, e);
    }
  }

  public Type getType()
  {
    return Sys.loadType(getTypeClass());
  }

  public boolean isAbstract() { return Modifier.isAbstract(getTypeClass().getModifiers()); }
  public boolean isInterface() { return getTypeClass().isInterface(); }
  public boolean is(TypeInfo t) { return t.getTypeClass().isAssignableFrom(getTypeClass()); }
  public boolean is(Type t) { return t.getTypeClass().isAssignableFrom(getTypeClass()); }

  public String getDisplayName(Context cx) { return getType().getDisplayName(cx); }
  public BObject getInstance() { return getType().getInstance(); }

  public String toString() { return moduleName + ":" + typeName; }

  private final String moduleName;
  private final String typeName;
  private final String className;
}
