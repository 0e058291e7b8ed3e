// Stand-in for the host framework's BAbsTime.
package javax.baja.sys;

/**
 * A point in time, in milliseconds since the epoch.
 */
public final class BAbsTime
  extends BSimple
  implements Comparable<BAbsTime>
{
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  public static final BAbsTime DEFAULT = new BAbsTime(0);

  private BAbsTime(long millis) { this.millis = millis; }

  public String toString() { return java.time.Instant.ofEpochMilli(millis).toString(); }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private final long millis;
}
