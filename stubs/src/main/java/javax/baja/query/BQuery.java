// Stand-in for the host framework's BQuery.
package javax.baja.query;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A query whose clauses are the dynamic slots "extent", "projection", "predicate" and "ordering";
 * an optional BOrd "base" names where it runs.
 */
public class BQuery
  extends BComponent
{
  public BExtent getExtent() { return (BExtent)get("extent"); }
  public BProjection getProjection() { return (BProjection)get("projection"); }
  public BPredicate getPredicate() { return (BPredicate)get("predicate"); }
  public BOrdering getOrdering() { return (BOrdering)get("ordering"); }

  public BQuery from(BExtent v) { return clause("extent", v); }
  public BQuery select(BProjection v) { return clause("projection", v); }
  public BQuery where(BPredicate v) { return clause("predicate", v); }
  public BQuery orderBy(BOrdering v) { return clause("ordering", v); }

  private BQuery clause(String name, BValue v)
  {
    if (get(name) == null) add(name, v);
    else set(name, v);
    return this;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BQuery.class);
}
