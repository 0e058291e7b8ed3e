// Stand-in for the host framework's BSingleExtent.
package javax.baja.query;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * An extent over the rows of one type.
 */
public class BSingleExtent
  extends BExtent
{
  public static final Property baseExtent = newProperty(0, BTypeSpec.DEFAULT, null);

  public BSingleExtent() {}

  public BSingleExtent(BTypeSpec spec) { setBaseExtent(spec); }

  public BTypeSpec getBaseExtent() { return (BTypeSpec)get(baseExtent); }
  public void setBaseExtent(BTypeSpec spec) { set(baseExtent, spec, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSingleExtent.class);
}
