// Stand-in for the host framework's OrdTarget.
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/**
 * An object an ord resolved to; its base is the target of the component above it.
 */
public final class OrdTarget
{
  public static OrdTarget make(BObject object) { return new OrdTarget(object); }

  private OrdTarget(BObject object) { this.object = object; }

  /**
   * The object if it is a component, else the nearest component holding it.
   */
  public BComponent getComponent()
  {
    if (object instanceof BComponent) return (BComponent)object;
    BComplex c = object instanceof BComplex ? ((BComplex)object).getParent() : null;
    while (c != null && !(c instanceof BComponent)) c = c.getParent();
    return (BComponent)c;
  }

  /**
   * The target of the parent component, or null at the root.
   */
  public OrdTarget getBaseOrdTarget()
  {
    BComponent c = getComponent();
    BComponent parent = c == null ? null : c.getParentComponent();
    return parent == null ? null : new OrdTarget(parent);
  }

  private final BObject object;
}
