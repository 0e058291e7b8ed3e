// Stand-in for the host framework's Property.
package javax.baja.sys;

import javax.baja.util.TextUtil;

/**
 * A slot that holds a value. A frozen property is a class's static field; a dynamic one belongs
 * to one complex and carries its own value and flags.
 */
public final class Property
{
  Property(Class<?> owner, int flags, BValue defaultValue, BFacets facets)
  {
    this.owner = owner;
    this.flags = flags;
    this.value = defaultValue;
    this.facets = facets;
  }

  Property(String name, BValue value, int flags, BFacets facets)
  {
    this(null, flags, value, facets);
    this.name = name;
  }

  public String getName() { return name; }
  public boolean isFrozen() { return owner != null; }
  public boolean isDynamic() { return owner == null; }
  public Type getType() { return value.getType(); }
  public BFacets getFacets() { return facets == null ? BFacets.NULL : facets; }
  public String getDefaultDisplayName(Context cx) { return TextUtil.toFriendly(name); }
  public String toString() { return name; }

  final Class<?> owner;
  String name;
  int flags;
  BValue value;
  BFacets facets;
}
