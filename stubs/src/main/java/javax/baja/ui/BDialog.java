// Stand-in for the host framework's BDialog: a responder set by the host part answers dialogs.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Modal dialogs. Buttons are bit flags (OK|CANCEL offers both), the answer is the button pressed.
 */
public class BDialog
  extends BWidget
{
  public static final int OK = 1;
  public static final int CANCEL = 2;

  /**
   * Answers a dialog in place of a user; it may change the content's editors first.
   */
  public interface Responder
  {
    int respond(BWidget owner, String title, BWidget content, int buttons);
  }

  public static void setResponder(Responder r) { responder = r; }

  /**
   * Shows the content and returns the button the responder pressed; there is no user to answer
   * without a responder.
   */
  public static int open(BWidget owner, String title, BWidget content, int buttons)
  {
    if (responder == null) throw new IllegalStateException("no dialog responder for \"" + title + "\"");
    return responder.respond(owner, title, content, buttons);
  }

  public static void error(BWidget owner, String message, Throwable cause)
  {
    error(owner, "Error", message, cause);
  }

  /**
   * Records the error ("title: message: cause") and prints it.
   */
  public static void error(BWidget owner, String title, String message, Throwable cause)
  {
    String text = title + ": " + message + (cause == null ? "" : ": " + cause);
    synchronized (errors) { errors.add(text); }
    System.err.println(text);
  }

  /**
   * The errors shown so far, oldest first.
   */
  public static List<String> getErrors()
  {
    synchronized (errors) { return new ArrayList<>(errors); }
  }

  public static void clearErrors()
  {
    synchronized (errors) { errors.clear(); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialog.class);

  private static Responder responder;
  private static final List<String> errors = new ArrayList<>();
}
