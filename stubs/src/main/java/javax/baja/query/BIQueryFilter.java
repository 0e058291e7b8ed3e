// Stand-in for the host framework's BIQueryFilter.
package javax.baja.query;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A filter on one column's values.
 */
public interface BIQueryFilter
{
  Type TYPE = Sys.loadType(BIQueryFilter.class);

  /** Prepares the filter for values like the given instance. */
  void init(BObject instance);

  boolean isActive();

  /** The predicate expression that this filter puts on the column's expression. */
  BExpression makeExpression(BExpression column);
}
