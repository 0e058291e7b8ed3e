// Stand-in for the host framework's BComplex.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A value made of properties: the frozen ones of its class (its public static final Property
 * fields made with newProperty), then the dynamic ones added to the instance.
 */
public abstract class BComplex
  extends BValue
{
  public static final Type TYPE = Sys.loadType(BComplex.class);

////////////////////////////////////////////////////////////////
// Frozen properties
////////////////////////////////////////////////////////////////

  private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  protected static Property newProperty(int flags, BValue def, BFacets facets)
  {
    return new Property(WALKER.getCallerClass(), flags, def, facets);
  }

  protected static Property newProperty(int flags, double def, BFacets facets)
  {
    return new Property(WALKER.getCallerClass(), flags, BDouble.make(def), facets);
  }

  protected static Property newProperty(int flags, boolean def, BFacets facets)
  {
    return new Property(WALKER.getCallerClass(), flags, BBoolean.make(def), facets);
  }

  /**
   * The frozen properties of a class, superclasses' first, each in declaration order.
   */
  static List<Property> frozenProperties(Class<?> cls)
  {
    List<Property> cached = FROZEN.get(cls);
    if (cached != null) return cached;
    List<Property> result = new ArrayList<>();
    boolean complete = true;
    if (cls.getSuperclass() != null && BComplex.class.isAssignableFrom(cls.getSuperclass()))
      result.addAll(frozenProperties(cls.getSuperclass()));
    for (Field f : cls.getDeclaredFields())
    {
      int m = f.getModifiers();
      if (f.getType() != Property.class || !Modifier.isStatic(m) || !Modifier.isPublic(m)) continue;
      try
      {
        Property p = (Property)f.get(null);
        // A class may make an instance before all of its static fields are set.
        if (p == null) { complete = false; continue; }
        if (p.name == null) p.name = f.getName();
        result.add(p);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    if (complete) FROZEN.put(cls, result);
    return result;
  }

  private static final Map<Class<?>, List<Property>> FROZEN = new HashMap<>();

  private void ensureSlots()
  {
    if (frozenValues != null) return;
    frozenValues = new LinkedHashMap<>();
    frozenFlags = new HashMap<>();
    for (Property p : frozenProperties(getClass()))
    {
      BValue v = p.value.newCopy(true);
      frozenValues.put(p, v);
      frozenFlags.put(p, p.flags);
      adopt(v, p);
    }
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propInParent; }
  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public String getDisplayName(Context cx)
  {
    return propInParent == null ? getType().getDisplayName(cx) : propInParent.getDefaultDisplayName(cx);
  }

  /**
   * The nearest ancestor that is a component.
   */
  public BComponent getParentComponent()
  {
    BComplex p = getParent();
    while (p != null && !(p instanceof BComponent)) p = p.getParent();
    return (BComponent)p;
  }

  /**
   * The display names from the root component, joined by '/'.
   */
  public String toDisplayPathString(Context cx)
  {
    StringBuilder b = new StringBuilder();
    for (BComplex c = this; c.getParent() != null; c = c.getParent())
      b.insert(0, "/" + c.getDisplayName(cx));
    return b.length() == 0 ? "/" : b.toString();
  }

  private void adopt(BValue v, Property p)
  {
    if (v instanceof BComplex)
    {
      BComplex c = (BComplex)v;
      c.parent = this;
      c.propInParent = p;
    }
  }

  private static void orphan(BValue v)
  {
    if (v instanceof BComplex)
    {
      ((BComplex)v).parent = null;
      ((BComplex)v).propInParent = null;
    }
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Property getProperty(String name)
  {
    ensureSlots();
    for (Property p : frozenValues.keySet())
      if (p.name.equals(name)) return p;
    for (Property p : dynamics)
      if (p.name.equals(name)) return p;
    return null;
  }

  private Property own(Property p)
  {
    ensureSlots();
    if (frozenValues.containsKey(p) || dynamics.contains(p)) return p;
    return p == null ? null : getProperty(p.name);
  }

  public Property[] getPropertiesArray()
  {
    ensureSlots();
    List<Property> all = new ArrayList<>(frozenValues.keySet());
    all.addAll(dynamics);
    return all.toArray(new Property[0]);
  }

  public Property[] getDynamicPropertiesArray()
  {
    ensureSlots();
    return dynamics.toArray(new Property[0]);
  }

  public SlotCursor getProperties() { return new SlotCursor(this); }

  /**
   * The values that are instances of the class, in slot order, as an array of that class.
   */
  public Object[] getChildren(Class<?> cls)
  {
    List<Object> r = new ArrayList<>();
    for (Property p : getPropertiesArray())
    {
      BValue v = get(p);
      if (cls.isInstance(v)) r.add(v);
    }
    return r.toArray((Object[])Array.newInstance(cls, r.size()));
  }

  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public BValue get(Property p)
  {
    Property own = own(p);
    if (own == null) return null;
    return own.isFrozen() ? frozenValues.get(own) : own.value;
  }

  public void set(String name, BValue v) { set(slot(name), v, null); }

  public void set(Property p, BValue v) { set(p, v, null); }

  /**
   * The context is ignored and nothing hears of the change here, whereas in Niagara a change to a
   * component's property reaches that component's changed callback along with the context.
   */
  public void set(Property p, BValue v, Context cx)
  {
    Property own = own(p);
    if (own == null) throw new IllegalArgumentException("no slot " + p + " in " + getType());
    BValue old = get(own);
    if (old != v) orphan(old);
    if (own.isFrozen()) frozenValues.put(own, v);
    else own.value = v;
    // The new value is re-parented without any check here, even when it already belongs to another
    // complex, while Niagara refuses to set a value that already has a parent.
    adopt(v, own);
  }

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }

  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }

  /**
   * Adds a dynamic property; a null name gets a unique one.
   */
  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    ensureSlots();
    if (name == null)
    {
      String base = v.getType().getTypeName();
      name = base;
      for (int i = 1; getProperty(name) != null; i++) name = base + i;
    }
    if (getProperty(name) != null) throw new IllegalArgumentException("duplicate slot " + name + " in " + getType());
    // Neither the name's syntax nor the value's current parent is checked here, while Niagara
    // rejects an invalid slot name and a value that already has a parent.
    Property p = new Property(name, v, flags, facets);
    dynamics.add(p);
    adopt(v, p);
    return p;
  }

  /**
   * Removes a dynamic property; a name that no slot has is ignored.
   */
  public void remove(String name)
  {
    Property p = getProperty(name);
    if (p != null) remove(p, null);
  }

  public void remove(Property p) { remove(p, null); }

  public void remove(Property p, Context cx)
  {
    Property own = own(p);
    if (own == null) throw new IllegalArgumentException("no slot " + p + " in " + getType());
    if (own.isFrozen()) throw new IllegalArgumentException("cannot remove frozen slot " + own);
    dynamics.remove(own);
    orphan(own.value);
  }

  public void removeAll()
  {
    for (Property p : getDynamicPropertiesArray()) remove(p);
  }

  /**
   * Puts the dynamic properties in the given order.
   */
  public void reorder(Property[] order)
  {
    ensureSlots();
    List<Property> r = new ArrayList<>();
    for (Property p : order)
    {
      Property own = own(p);
      if (own != null && own.isDynamic() && !r.contains(own)) r.add(own);
    }
    for (Property p : dynamics)
      if (!r.contains(p)) r.add(p);
    dynamics.clear();
    dynamics.addAll(r);
  }

  public void reorderToTop(Property p)
  {
    Property own = own(p);
    if (own != null && dynamics.remove(own)) dynamics.add(0, own);
  }

  /**
   * The flags of a slot of this complex; a dynamic property of another complex answers its own.
   */
  public int getFlags(Property p)
  {
    Property own = own(p);
    if (own != null && own.isFrozen()) return frozenFlags.get(own);
    return own != null ? own.flags : p.flags;
  }

  public void setFlags(Property p, int flags) { setFlags(p, flags, null); }

  public void setFlags(Property p, int flags, Context cx)
  {
    Property own = own(p);
    if (own == null) throw new IllegalArgumentException("no slot " + p + " in " + getType());
    if (own.isFrozen()) frozenFlags.put(own, flags);
    else own.flags = flags;
  }

  private Property slot(String name)
  {
    Property p = getProperty(name);
    if (p == null) throw new IllegalArgumentException("no slot " + name + " in " + getType());
    return p;
  }

  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

////////////////////////////////////////////////////////////////
// Copies
////////////////////////////////////////////////////////////////

  /**
   * A deep copy: frozen values, then dynamic slots, with their flags and facets.
   */
  public BValue newCopy(boolean exact)
  {
    BComplex copy = (BComplex)getType().getInstance();
    copy.ensureSlots();
    ensureSlots();
    for (Map.Entry<Property, BValue> e : frozenValues.entrySet())
    {
      copy.set(e.getKey(), e.getValue().newCopy(exact));
      copy.frozenFlags.put(e.getKey(), frozenFlags.get(e.getKey()));
    }
    copy.removeAll();
    for (Property p : dynamics)
      copy.add(p.name, p.value.newCopy(exact), p.flags, p.facets, null);
    return copy;
  }

  /**
   * Same type, the same slots in the same order, with equivalent values.
   */
  public boolean equivalent(Object o)
  {
    if (o == null || o.getClass() != getClass()) return false;
    BComplex c = (BComplex)o;
    Property[] a = getPropertiesArray();
    Property[] b = c.getPropertiesArray();
    if (a.length != b.length) return false;
    for (int i = 0; i < a.length; i++)
    {
      if (!a[i].getName().equals(b[i].getName())) return false;
      if (getFlags(a[i]) != c.getFlags(b[i])) return false;
      BValue va = get(a[i]);
      BValue vb = c.get(b[i]);
      if (va == null ? vb != null : !va.equivalent(vb)) return false;
    }
    return true;
  }

  public String toString()
  {
    return getType().toString();
  }

  private BComplex parent;
  private Property propInParent;
  private Map<Property, BValue> frozenValues;
  private Map<Property, Integer> frozenFlags;
  private final List<Property> dynamics = new ArrayList<>();
}
