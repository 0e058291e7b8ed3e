// Stand-in for the host framework's BFilterSet.
package com.tridium.bql.filter;

import javax.baja.query.BPredicate;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The filter entries of a query's columns.
 */
public class BFilterSet
  extends BComponent
{
  public boolean anyActive()
  {
    for (BFilterEntry e : (BFilterEntry[])getChildren(BFilterEntry.class))
      if (e.getActive()) return true;
    return false;
  }

  /**
   * The active entries' predicates joined by "and"; null when none is active.
   */
  public BPredicate getQueryPredicate()
  {
    ExpressionBuilder b = new ExpressionBuilder(null);
    for (BFilterEntry e : (BFilterEntry[])getChildren(BFilterEntry.class))
      if (e.getActive()) b = b.and(e.getFilter().makeExpression(e.getExpression()));
    return b.getExpression() == null ? null : new BPredicate(b.getExpression());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterSet.class);
}
