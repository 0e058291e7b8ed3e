// Stand-in for the host framework's SlotPath.
package javax.baja.naming;

/**
 * A path of slot names, "slot:/a/b", and the escaping that makes any text a legal slot name.
 */
public final class SlotPath
{
  public SlotPath(String body) { this.body = body; }

  public String toString() { return "slot:" + body; }

  /**
   * Letters, digits and '_' stay (a leading digit does not); every other character becomes '$'
   * and its two hex digits, or "$u" and four for characters past 0xff.
   */
  public static String escape(String s)
  {
    if (s == null) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      boolean ok = c < 0x80 && (Character.isLetter(c) || c == '_' || (Character.isDigit(c) && i > 0));
      if (ok) b.append(c);
      else if (c <= 0xff) b.append('$').append(String.format("%02x", (int)c));
      else b.append("$u").append(String.format("%04x", (int)c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    if (s == null) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 6 <= s.length() && s.charAt(i + 1) == 'u')
      {
        b.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
        i += 5;
      }
      else if (c == '$' && i + 3 <= s.length())
      {
        b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else b.append(c);
    }
    return b.toString();
  }

  private final String body;
}
