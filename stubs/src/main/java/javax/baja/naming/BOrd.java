// Stand-in for the host framework's BOrd.
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object's address: schemes joined by '|', such as "station:|slot:/a/b".
 */
public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");

  public static BOrd make(String s) { return new BOrd(s); }

  public static BOrd make(BOrd base, BOrd child) { return new BOrd(base + "|" + child); }

  private BOrd(String s) { this.s = s; }

  /**
   * Resolves the last "slot:" part against the station; with none, the station itself.
   */
  public BObject get()
  {
    // Every scheme but the last "slot:" part, such as "file:" or "ip:", is ignored here, unlike
    // the framework's BOrd, which resolves each part in turn.
    BComponent station = Sys.getStation();
    if (station == null) throw new IllegalStateException("no station for " + s);
    String[] parts = s.split("\\|");
    String path = null;
    for (String part : parts)
      if (part.startsWith("slot:")) path = part.substring(5);
    BComplex c = station;
    if (path != null)
    {
      for (String name : path.split("/"))
      {
        if (name.isEmpty()) continue;
        Object v = c.get(name);
        // The framework throws UnresolvedException for a missing slot, where this stub throws
        // IllegalArgumentException.
        if (!(v instanceof BComplex)) throw new IllegalArgumentException("unresolved ord " + s);
        c = (BComplex)v;
      }
    }
    return c;
  }

  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String s;
}
