// Stand-in for the host framework's Column.
package javax.baja.collection;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public interface Column
{
  String getName();

  String getDisplayName(Context cx);

  Type getType();

  BFacets getFacets();
}
