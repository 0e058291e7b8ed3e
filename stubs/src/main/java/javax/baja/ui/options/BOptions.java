// Stand-in for the host framework's BOptions: a user's options, kept one instance a type.
package javax.baja.ui.options;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BOptions
  extends BComponent
{
  /**
   * The options of that type, made on first use; persistence to disk is the real host's.
   */
  public static synchronized BOptions load(Type type)
  {
    return loaded.computeIfAbsent(type, t -> (BOptions)t.getInstance());
  }

  public static final Type TYPE = Sys.loadType(BOptions.class);

  private static final Map<Type, BOptions> loaded = new HashMap<>();
}
