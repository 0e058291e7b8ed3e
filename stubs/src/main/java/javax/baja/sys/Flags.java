// Stand-in for the host framework's Flags.
package javax.baja.sys;

public final class Flags
{
  private Flags() {}

  public static final int READONLY = 0x01;
  public static final int HIDDEN = 0x04;
  public static final int SUMMARY = 0x08;

  public static boolean isHidden(BComplex c, Property p) { return (c.getFlags(p) & HIDDEN) != 0; }
  public static boolean isReadonly(BComplex c, Property p) { return (c.getFlags(p) & READONLY) != 0; }
  public static boolean isSummary(BComplex c, Property p) { return (c.getFlags(p) & SUMMARY) != 0; }
}
