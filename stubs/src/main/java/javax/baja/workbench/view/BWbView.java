// Stand-in for the host framework's BWbView.
package javax.baja.workbench.view;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;

/**
 * A view of a value: loadValue keeps the value and its context and calls doLoadValue; saveValue
 * calls doSaveValue. The host part puts a view in a shell as a child slot (shell.add("view", view)).
 */
public class BWbView
  extends BWidget
{
  public void loadValue(BObject value)
    throws Exception
  {
    loadValue(value, currentContext);
  }

  public void loadValue(BObject value, Context cx)
    throws Exception
  {
    currentValue = value;
    currentContext = cx;
    doLoadValue(value, cx);
  }

  public void doLoadValue(BObject value, Context cx)
    throws Exception
  {
  }

  /**
   * Saves the view (the shell's save): calls doSaveValue with the current value and context.
   */
  public void saveValue()
    throws Exception
  {
    doSaveValue(currentValue, currentContext);
  }

  public void doSaveValue(BObject value, Context cx)
    throws Exception
  {
  }

  public BObject getCurrentValue() { return currentValue; }

  public Context getCurrentContext() { return currentContext; }

  /**
   * The view's widget, in place of the previous one.
   */
  public void setContent(BWidget content) { setChild("content", content); }

  /**
   * The shell this view is in, or null.
   */
  public BWbShell getWbShell()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BWbShell) return (BWbShell)c;
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbView.class);

  private BObject currentValue;
  private Context currentContext;
}
