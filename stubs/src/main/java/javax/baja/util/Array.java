// Stand-in for the host framework's Array: a growable list that trims to a typed array.
package javax.baja.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class Array
{
  public Array(Class<?> of) { this.of = of; }

  public Array(Class<?> of, int capacity) { this.of = of; }

  public Array(Object[] items)
  {
    this.of = items.getClass().getComponentType();
    list.addAll(Arrays.asList(items));
  }

  public void add(Object o) { list.add(o); }
  public Object get(int i) { return list.get(i); }
  public int size() { return list.size(); }
  public void swap(int i, int j) { Collections.swap(list, i, j); }
  public Iterator<Object> iterator() { return list.iterator(); }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Array sort(Comparator c)
  {
    list.sort(c);
    return this;
  }

  /**
   * The items as an array of the class given at construction.
   */
  public Object[] trim()
  {
    return list.toArray((Object[])java.lang.reflect.Array.newInstance(of, list.size()));
  }

  private final Class<?> of;
  private final List<Object> list = new ArrayList<>();
}
