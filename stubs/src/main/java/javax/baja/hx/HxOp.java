// Stand-in for the host framework's HxOp: one web request, seen from one view.
package javax.baja.hx;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

/**
 * The request as one view sees it: the object it works on, its place in the page (a dot-joined
 * path; form values are read by scoped name), its facets and readonly state. Every op of a
 * request shares the form values, session, user and output.
 * <p>
 * The form value named {@link #EVENT} names the command to run, by its scoped id
 * (op.scope(command.getId())); {@link #DIALOG} names the command whose dialog was submitted.
 */
public class HxOp
  implements Context
{
  public static final String EVENT = "hxEvent";
  public static final String DIALOG = "hxDialog";

  /**
   * The top op of a request: the target, its ord, the posted form values (none for a page
   * load), the session and the user (null for the station itself).
   */
  public static HxOp makeTop(BObject target, BOrd ord, Map<String, String> formValues, Session session, BUser user)
  {
    Request request = new Request(formValues, session == null ? new Session() : session, user);
    return new HxOp(null, "", target, BFacets.NULL, request, ord == null ? BOrd.NULL : ord);
  }

  private HxOp(HxOp parent, String name, BObject target, BFacets facets, Request request, BOrd ord)
  {
    this.parent = parent;
    this.name = name;
    this.target = target;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.request = request;
    this.ord = ord;
    this.readonly = parent != null && parent.readonly;
  }

////////////////////////////////////////////////////////////////
// Sub-ops
////////////////////////////////////////////////////////////////

  /**
   * A sub-op named name, on the value, with the facets.
   */
  public HxOp make(String name, BObject value, BFacets facets)
  {
    return new HxOp(this, name, value, facets, request, ord);
  }

  /**
   * A sub-op named name, on the other op's object, with its facets.
   */
  public HxOp make(String name, HxOp op)
  {
    HxOp sub = new HxOp(this, name, op.target, op.facets, request, ord);
    sub.readonly = sub.readonly || op.readonly;
    return sub;
  }

  public HxOp getParent() { return parent; }
  public String getName() { return name; }

  /**
   * The names from the top op down, joined by '.'; "" for the top op.
   */
  public String getPath()
  {
    if (parent == null) return "";
    String p = parent.getPath();
    return p.isEmpty() ? name : p + "." + name;
  }

  /**
   * The name qualified by this op's path.
   */
  public String scope(String name)
  {
    String p = getPath();
    return p.isEmpty() ? name : p + "." + name;
  }

////////////////////////////////////////////////////////////////
// Target
////////////////////////////////////////////////////////////////

  public BObject get() { return target; }

  public BOrd getOrd() { return ord; }

  /**
   * The ord less its "|view:" part.
   */
  public BOrd getOrdWithoutViewQuery()
  {
    String s = ord.toString();
    int i = s.indexOf("|view:");
    return i < 0 ? ord : BOrd.make(s.substring(0, i));
  }

  public OrdTarget getBaseOrdTarget() { return OrdTarget.make(target); }

  /**
   * The address a browser asks for to show the ord.
   */
  public String toUri(BOrd ord) { return "/ord?" + ord; }

  public BFacets getFacets() { return facets; }

  /**
   * Adds the facets to this op's (theirs win) and returns this op.
   */
  public HxOp mergeFacets(BFacets more)
  {
    facets = BFacets.make(facets, more);
    return this;
  }

  public void setReadonly(boolean readonly) { this.readonly = readonly; }

  /**
   * False when readonly, or when the user may not write the nearest component of the ops above.
   */
  public boolean canWrite()
  {
    if (readonly) return false;
    if (getUser() == null) return true;
    for (HxOp op = this; op != null; op = op.parent)
      if (op.target instanceof BIProtected)
        return ((BIProtected)op.target).getPermissions(this).has(BPermissions.make(BPermissions.OPERATOR_WRITE));
    return true;
  }

////////////////////////////////////////////////////////////////
// Request
////////////////////////////////////////////////////////////////

  public Request getRequest() { return request; }

  public BUser getUser() { return request.user; }

  /**
   * The posted value of this op's scoped name, or null.
   */
  public String getFormValue(String name) { return request.getParameter(scope(name)); }

  public HtmlWriter getHtmlWriter() { return request.out; }

  /**
   * Asks the page for a script; loading scripts is the browser's part.
   */
  public void addJavaScript(String ord) {}

  public String toString() { return "HxOp[" + getPath() + "] on " + target; }

  /**
   * What one request shares: form values, session, user, output and redirect.
   */
  public static class Request
  {
    Request(Map<String, String> formValues, Session session, BUser user)
    {
      if (formValues != null) form.putAll(formValues);
      this.session = session;
      this.user = user;
    }

    public Session getSession() { return session; }

    /**
     * A form value by its full (scoped) name, or null.
     */
    public String getParameter(String name) { return form.get(name); }

    /**
     * Sets a form value, as the page does before it posts.
     */
    public void setParameter(String name, String value) { form.put(name, value); }

    /**
     * A request that posts form values (an event); a page load has none.
     */
    public boolean isPost() { return !form.isEmpty(); }

    /**
     * The address the response sends the browser to, or null.
     */
    public String getRedirect() { return redirect; }

    public void setRedirect(String url) { redirect = url; }

    private final Map<String, String> form = new LinkedHashMap<>();
    private final Session session;
    private final BUser user;
    private final HtmlWriter out = new HtmlWriter();
    private String redirect;
  }

  /**
   * A browser session's attributes; the host part keeps one across requests.
   */
  public static class Session
  {
    public Object getAttribute(String name) { return attributes.get(name); }
    public void setAttribute(String name, Object value) { attributes.put(name, value); }
    public void removeAttribute(String name) { attributes.remove(name); }

    private final Map<String, Object> attributes = new HashMap<>();
  }

  private final HxOp parent;
  private final String name;
  private final BObject target;
  private final Request request;
  private final BOrd ord;
  private BFacets facets;
  private boolean readonly;
}
