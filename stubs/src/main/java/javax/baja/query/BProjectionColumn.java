// Stand-in for the host framework's BProjectionColumn.
package javax.baja.query;

import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One column of a projection: an expression and its alias, plus any extra slots.
 */
public abstract class BProjectionColumn
  extends BStruct
{
  public static final Property alias = newProperty(0, BString.DEFAULT, null);

  public String getAlias() { return ((BString)get(alias)).getString(); }
  public void setAlias(String v) { set(alias, BString.make(v), null); }

  public BExpression getColumnExpression() { return (BExpression)get("expression"); }

  public static final Type TYPE = Sys.loadType(BProjectionColumn.class);
}
