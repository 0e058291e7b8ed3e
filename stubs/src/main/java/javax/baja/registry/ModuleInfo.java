// Stand-in for the host framework's ModuleInfo.
package javax.baja.registry;

import java.util.ArrayList;
import java.util.List;

public final class ModuleInfo
{
  ModuleInfo(String name) { this.name = name; }

  public String getModuleName() { return name; }
  public TypeInfo[] getTypes() { return types.toArray(new TypeInfo[0]); }
  public String toString() { return name; }

  final List<TypeInfo> types = new ArrayList<>();
  private final String name;
}
