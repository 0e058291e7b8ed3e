// Stand-in for the host framework's TextUtil.
package javax.baja.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil
{
  private TextUtil() {}

  /**
   * "Display Name" becomes "displayName".
   */
  public static String fromFriendly(String s)
  {
    StringBuilder b = new StringBuilder();
    boolean up = false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == ' ') { up = b.length() > 0; continue; }
      if (b.length() == 0) b.append(Character.toLowerCase(c));
      else b.append(up ? Character.toUpperCase(c) : c);
      up = false;
    }
    return b.toString();
  }

  /**
   * "displayName" becomes "Display Name".
   */
  public static String toFriendly(String s)
  {
    if (s == null || s.isEmpty()) return s;
    StringBuilder b = new StringBuilder();
    b.append(Character.toUpperCase(s.charAt(0)));
    for (int i = 1; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (Character.isUpperCase(c) && !Character.isUpperCase(s.charAt(i - 1))) b.append(' ');
      b.append(c);
    }
    return b.toString();
  }

  public static String decapitalize(String s)
  {
    if (s == null || s.isEmpty()) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /**
   * The parts between the separators, empty ones included.
   */
  public static String[] split(String s, char sep)
  {
    List<String> r = new ArrayList<>();
    int start = 0;
    for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start))
    {
      r.add(s.substring(start, i));
      start = i + 1;
    }
    r.add(s.substring(start));
    return r.toArray(new String[0]);
  }
}
