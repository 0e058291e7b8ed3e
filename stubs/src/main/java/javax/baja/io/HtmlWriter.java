// Stand-in for the host framework's HtmlWriter: it collects what a request writes.
package javax.baja.io;

/**
 * The text written for one request: page HTML or the script an event answers with. toString()
 * gives all of it.
 */
public class HtmlWriter
{
  public HtmlWriter w(Object o)
  {
    buf.append(o);
    return this;
  }

  /**
   * Writes ` name='value'` with the value escaped (no second space after one already written).
   */
  public HtmlWriter attr(String name, String value)
  {
    if (buf.length() == 0 || buf.charAt(buf.length() - 1) != ' ') buf.append(' ');
    buf.append(name).append("='");
    return safe(value).w("'");
  }

  /**
   * Writes the text with the HTML special characters escaped.
   */
  public HtmlWriter safe(String s)
  {
    if (s == null) return this;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return this;
  }

  public String toString() { return buf.toString(); }

  private final StringBuilder buf = new StringBuilder();
}
