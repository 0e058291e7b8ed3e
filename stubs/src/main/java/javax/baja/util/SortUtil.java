// Stand-in for the host framework's SortUtil.
package javax.baja.util;

import java.util.Arrays;

public final class SortUtil
{
  private SortUtil() {}

  public static void sort(Object[] a) { Arrays.sort(a); }
}
