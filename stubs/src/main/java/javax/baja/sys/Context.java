// Stand-in for the host framework's Context.
package javax.baja.sys;

import javax.baja.user.BUser;

/**
 * What a call is made for: the requesting user, and facets.
 */
public interface Context
{
  /** The user the call is made for, or null for the station itself. */
  default BUser getUser() { return null; }

  default BFacets getFacets() { return null; }
}
