// Stand-in for the host framework's BStatus.
package javax.baja.status;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Status bits of a value; its text lists the set ones, "{fault,stale}", or "{ok}".
 */
public final class BStatus
  extends BSimple
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int ALARM = 0x08;
  public static final int STALE = 0x10;
  public static final int OVERRIDDEN = 0x20;

  private static final int[] BITS = { DISABLED, FAULT, DOWN, ALARM, STALE, OVERRIDDEN };
  private static final String[] TAGS = { "disabled", "fault", "down", "alarm", "stale", "overridden" };

  public static final BStatus DEFAULT = new BStatus(0);

  public static BStatus make(int bits) { return new BStatus(bits); }

  private BStatus(int bits) { this.bits = bits; }

  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isAlarm() { return (bits & ALARM) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public boolean isOverridden() { return (bits & OVERRIDDEN) != 0; }

  /**
   * The tag of one status bit.
   */
  public String getDisplayTag(int bit, Context cx)
  {
    for (int i = 0; i < BITS.length; i++)
      if (BITS[i] == bit) return TAGS[i];
    return "ok";
  }

  public String toString()
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < BITS.length; i++)
      if ((bits & BITS[i]) != 0) b.append(b.length() == 0 ? "" : ",").append(TAGS[i]);
    return "{" + (b.length() == 0 ? "ok" : b.toString()) + "}";
  }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }
  public int hashCode() { return bits; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

  private final int bits;
}
