// Stand-in for the host framework's SlotCursor.
package javax.baja.sys;

/**
 * Walks the properties of a complex in order.
 */
public final class SlotCursor
{
  SlotCursor(BComplex c)
  {
    this.c = c;
    this.props = c.getPropertiesArray();
  }

  public boolean next()
  {
    return ++i < props.length;
  }

  /**
   * Moves to the next property whose value is an instance of the class.
   */
  public boolean next(Class<?> cls)
  {
    while (next())
      if (cls.isInstance(get())) return true;
    return false;
  }

  public Property property() { return props[i]; }
  public BValue get() { return c.get(props[i]); }

  private final BComplex c;
  private final Property[] props;
  private int i = -1;
}
