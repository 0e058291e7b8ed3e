// Stand-in for the host framework's Cursor.
package javax.baja.collection;

import javax.baja.sys.BObject;

public interface Cursor
{
  boolean next();

  BObject get();
}
