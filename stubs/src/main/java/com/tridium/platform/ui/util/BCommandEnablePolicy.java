// Stand-in for the host framework's BCommandEnablePolicy.
package com.tridium.platform.ui.util;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * When a command is enabled, from the number of selected rows.
 */
public final class BCommandEnablePolicy
  extends BSimple
{
  public static final BCommandEnablePolicy always = new BCommandEnablePolicy("always", 0, Integer.MAX_VALUE);
  public static final BCommandEnablePolicy anySelection = new BCommandEnablePolicy("anySelection", 1, Integer.MAX_VALUE);
  public static final BCommandEnablePolicy singleSelection = new BCommandEnablePolicy("singleSelection", 1, 1);
  public static final BCommandEnablePolicy multiSelection = new BCommandEnablePolicy("multiSelection", 2, Integer.MAX_VALUE);

  private BCommandEnablePolicy(String tag, int min, int max)
  {
    this.tag = tag;
    this.min = min;
    this.max = max;
  }

  /**
   * Whether a command under this policy is enabled with this many rows selected.
   */
  public boolean isEnabled(int selected) { return selected >= min && selected <= max; }

  public String toString() { return tag; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommandEnablePolicy.class);

  private final String tag;
  private final int min;
  private final int max;
}
