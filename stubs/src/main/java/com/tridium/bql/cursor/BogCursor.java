// Stand-in for the host framework's BogCursor: walks the station's components.
package com.tridium.bql.cursor;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * The components under a root, depth first down to a depth, that are of one of the types (or, with
 * subtypes set, of a subtype).
 */
public class BogCursor
{
  public BogCursor(BComponent root, int depth, Type[] types, boolean subtypes, Context cx)
  {
    walk(root, depth, types, subtypes);
  }

  private void walk(BComponent c, int depth, Type[] types, boolean subtypes)
  {
    for (Type t : types)
    {
      if (subtypes ? c.getType().is(t) : c.getType() == t)
      {
        found.add(c);
        break;
      }
    }
    if (depth == 0) return;
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if (v instanceof BComponent) walk((BComponent)v, depth - 1, types, subtypes);
    }
  }

  public boolean next() { return ++i < found.size(); }
  public BObject get() { return found.get(i); }

  private final List<BComponent> found = new ArrayList<>();
  private int i = -1;
}
