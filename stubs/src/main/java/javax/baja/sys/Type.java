// Stand-in for the host framework's Type.
package javax.baja.sys;

import java.lang.reflect.Modifier;

import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * The type of a class of the object model: "module:Name".
 */
public final class Type
{
  Type(Class<?> cls, String moduleName, String typeName)
  {
    this.cls = cls;
    this.moduleName = moduleName;
    this.typeName = typeName;
  }

  public Class<?> getTypeClass() { return cls; }
  public String getModuleName() { return moduleName; }
  public String getTypeName() { return typeName; }
  public BModule getModule() { return new BModule(moduleName); }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(toString()); }
  public TypeInfo getTypeInfo() { return Sys.getRegistry().getType(toString()); }

  /**
   * The module lexicon's "Name.displayName", else the friendly form of the name.
   */
  public String getDisplayName(Context cx)
  {
    String key = typeName + ".displayName";
    String text = Lexicon.make(moduleName).getText(key);
    return text.equals(key) ? TextUtil.toFriendly(typeName) : text;
  }

  /**
   * A simple type's DEFAULT, else a new instance made with the public no-argument constructor.
   */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls)) return (BObject)cls.getField("DEFAULT").get(null);
      return (BObject)cls.getConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("cannot make an instance of " + this, e);
    }
  }

  public String toString() { return moduleName + ":" + typeName; }

  private final Class<?> cls;
  private final String moduleName;
  private final String typeName;
}
