// Stand-in for the host framework's HxOptionsManager: options kept in memory per user.
package com.tridium.smartTableHx;

import java.util.HashMap;
import java.util.Map;

import javax.baja.hx.HxOp;
import javax.baja.sys.Type;
import javax.baja.ui.options.BOptions;
import javax.baja.user.BUser;

/**
 * The request's user's options: load gives a copy of the stored ones (new ones when none), save
 * stores a copy.
 */
public class HxOptionsManager
{
  public HxOptionsManager(HxOp op)
  {
    BUser user = op.getUser();
    this.userName = user == null ? "" : user.getUsername();
  }

  public BOptions load(Type type)
  {
    BOptions stored;
    synchronized (STORE)
    {
      stored = STORE.get(key(type));
    }
    return stored == null ? (BOptions)type.getInstance() : (BOptions)stored.newCopy(true);
  }

  public void save(BOptions options)
  {
    BOptions copy = (BOptions)options.newCopy(true);
    synchronized (STORE)
    {
      STORE.put(key(options.getType()), copy);
    }
  }

  private String key(Type type) { return userName + "|" + type; }

  private static final Map<String, BOptions> STORE = new HashMap<>();
  private final String userName;
}
