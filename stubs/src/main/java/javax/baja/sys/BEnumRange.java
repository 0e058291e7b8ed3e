// Stand-in for the host framework's BEnumRange.
package javax.baja.sys;

import java.util.Arrays;

/**
 * Tags with the ordinals 0 to n-1.
 */
public final class BEnumRange
  extends BSimple
{
  public static BEnumRange make(String[] tags) { return new BEnumRange(tags.clone()); }

  private BEnumRange(String[] tags) { this.tags = tags; }

  public int[] getOrdinals()
  {
    int[] r = new int[tags.length];
    for (int i = 0; i < r.length; i++) r[i] = i;
    return r;
  }

  public String getTag(int ordinal) { return tags[ordinal]; }

  public boolean equals(Object o) { return o instanceof BEnumRange && Arrays.equals(((BEnumRange)o).tags, tags); }
  public int hashCode() { return Arrays.hashCode(tags); }
  public String toString() { return Arrays.toString(tags); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumRange.class);

  private final String[] tags;
}
