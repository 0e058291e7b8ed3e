// Stand-in for the host framework's BICollection.
package javax.baja.collection;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BICollection
{
  Type TYPE = Sys.loadType(BICollection.class);

  BITable toTable();
}
