// Stand-in for the host framework's Registry.
package javax.baja.registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;

/**
 * The modules on the classpath, read from their descriptors "modules/NAME/module.txt". A
 * descriptor's lines are "type Name fully.qualified.Class" and "agent Name on module:Type" (the
 * agent being a type of the same module).
 */
public final class Registry
{
  public Registry()
  {
    try
    {
      for (String name : moduleNames()) read(name);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("cannot read module descriptors", e);
    }
  }

  private static List<String> moduleNames() throws IOException
  {
    List<String> names = new ArrayList<>();
    Enumeration<URL> roots = Registry.class.getClassLoader().getResources("modules");
    while (roots.hasMoreElements())
    {
      URL url = roots.nextElement();
      // Only classpath roots that are plain directories are scanned here, so a module descriptor
      // packed inside a jar is never read by this stub; the host framework's registry does get its
      // types from module jars.
      if (url.getProtocol().equals("file"))
      {
        File[] dirs = new File(URI.create(url.toString())).listFiles(File::isDirectory);
        if (dirs != null)
          for (File d : dirs) names.add(d.getName());
      }
    }
    return names;
  }

  private void read(String module) throws IOException
  {
    InputStream in = Registry.class.getClassLoader().getResourceAsStream("modules/" + module + "/module.txt");
    if (in == null) return;
    try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
    {
      for (String line; (line = r.readLine()) != null; )
      {
        String[] w = line.trim().split("\\s+");
        if (w.length == 3 && w[0].equals("type")) addType(module, w[1], w[2]);
        else if (w.length == 4 && w[0].equals("agent") && w[2].equals("on")) agents.add(new String[] { module + ":" + w[1], w[3] });
      }
    }
  }

  /**
   * Registers a type; the stand-in calls this for a class that no descriptor names.
   */
  public synchronized TypeInfo addType(String module, String name, String className)
  {
    ModuleInfo m = modules.computeIfAbsent(module, ModuleInfo::new);
    TypeInfo t = new TypeInfo(module, name, className);
    m.types.add(t);
    types.put(t.toString(), t);
    byClass.put(className, t);
    return t;
  }

  public ModuleInfo[] getModules() { return modules.values().toArray(new ModuleInfo[0]); }
  public ModuleInfo getModule(String name) { return modules.get(name); }
  public TypeInfo getType(String spec) { return types.get(spec); }
  public TypeInfo getTypeForClass(String className) { return byClass.get(className); }

  /**
   * The agents on a type: its own, then its superclasses' and interfaces', nearest first.
   */
  public AgentList getAgents(TypeInfo type)
  {
    List<AgentInfo> result = new ArrayList<>();
    List<Class<?>> order = new ArrayList<>();
    for (Class<?> c = type.getTypeClass(); c != null; c = c.getSuperclass())
      order.add(c);
    for (int i = 0; i < order.size(); i++)
      for (Class<?> x : order.get(i).getInterfaces())
        if (!order.contains(x)) order.add(x);
    for (Class<?> c : order)
    {
      TypeInfo on = byClass.get(c.getName());
      if (on == null) continue;
      for (String[] a : agents)
        if (a[1].equals(on.toString()) && types.containsKey(a[0]))
          result.add(new AgentInfo(types.get(a[0])));
    }
    return new AgentList(result);
  }

  private final Map<String, ModuleInfo> modules = new TreeMap<>();
  private final Map<String, TypeInfo> types = new LinkedHashMap<>();
  private final Map<String, TypeInfo> byClass = new LinkedHashMap<>();
  private final List<String[]> agents = new ArrayList<>();
}
