// Stand-in for the host framework's BFacets.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable map of names to values.
 */
public final class BFacets
  extends BSimple
{
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());

  public static BFacets make(String key, BObject value)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    m.put(key, value);
    return new BFacets(m);
  }

  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }

  /** A facet whose value is true. */
  public static BFacets make(String key) { return make(key, true); }

  /** The union of both; b's values win. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    if (a != null) m.putAll(a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String key) { return map.get(key); }

  public String gets(String key, String def)
  {
    BObject v = map.get(key);
    return v == null ? def : v.toString();
  }

  public boolean getb(String key, boolean def)
  {
    BObject v = map.get(key);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }

  public int geti(String key, int def)
  {
    BObject v = map.get(key);
    return v instanceof BInteger ? ((BInteger)v).getInt() : def;
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final Map<String, BObject> map;
}
