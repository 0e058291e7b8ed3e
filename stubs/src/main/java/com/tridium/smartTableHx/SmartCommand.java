// Stand-in for the host framework's SmartCommand.
package com.tridium.smartTableHx;

import com.tridium.platform.ui.util.BCommandEnablePolicy;

import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * A button of a smart table view: its id is its name, its label and icon come from its lexicon
 * ("NAME.label", "NAME.icon"), it is enabled by its policy for the rows selected (the form value
 * "selection" at the view's scope, row ids joined by ',').
 */
public abstract class SmartCommand
  extends Command
{
  public static final Lexicon smartTableHxLex = Lexicon.make("smartTableHx");

  /**
   * Labels from the lexicon of the view's module.
   */
  public SmartCommand(BHxView view)
  {
    this(view, Lexicon.make(view.getClass()));
  }

  public SmartCommand(BHxView view, Lexicon lexicon)
  {
    super(view);
    this.lex = lexicon;
  }

  public abstract String getName(HxOp op);

  public abstract BCommandEnablePolicy getEnablePolicy();

  public String getId() { return getName(null); }

  public String getLexName(HxOp op) { return getName(op); }

  public String getDisplayName(HxOp op)
  {
    String text = lex.get(getLexName(op) + ".label");
    return text != null ? text : TextUtil.toFriendly(getName(op));
  }

  public BImage getIcon(HxOp op)
  {
    String ord = lex.get(getLexName(op) + ".icon");
    return BImage.make(ord != null ? ord : "module://smartTableHx/rc/" + getName(op) + ".png");
  }

  /**
   * Whether the command stays enabled on a readonly view.
   */
  public boolean readonlyEnablePolicy(HxOp op) { return false; }

  /**
   * Whether a double click on a row runs this command.
   */
  public boolean isDefaultAction() { return false; }

  /**
   * Enabled for the rows selected in this request, and when the op is writable unless
   * readonlyEnablePolicy allows it.
   */
  public boolean isEnabled(HxOp op)
  {
    if (!readonlyEnablePolicy(op) && !op.canWrite()) return false;
    return getEnablePolicy().isEnabled(getSelectionList(op).length);
  }

  /**
   * Whether the button is enabled when the page is written.
   */
  public boolean startsEnabled(HxOp op) { return isEnabled(op); }

  /**
   * Sends the browser to the url: written to the response and kept on the request.
   */
  public void redirect(HxOp op, String url)
  {
    op.getRequest().setRedirect(url);
    op.getHtmlWriter().w("hx.redirect('").w(url).w("');");
  }

  public void redirect(HxOp op, BOrd ord)
  {
    redirect(op, op.toUri(ord));
  }

  /**
   * Shows the view again: it is written anew into the response.
   */
  public void refresh(HxOp op) throws Exception
  {
    getView().write(op);
  }

  /**
   * Swaps the button's icon.
   */
  public void updateImage(BImage image, HxOp op)
  {
    op.getHtmlWriter().w("hx.updateImage('").w(op.scope(getId())).w("','").w(image).w("');");
  }

  /**
   * The ids of the selected rows.
   */
  public static String[] getSelectionList(HxOp op)
  {
    String s = op.getFormValue("selection");
    if (s == null || s.isEmpty()) return new String[0];
    return TextUtil.split(s, ',');
  }

  public static boolean isPost(HxOp op)
  {
    return op.getRequest().isPost();
  }

  /**
   * Sets a form value (a full scoped name) on the page, and for the rest of this request.
   */
  public static void setFormValue(String name, String value, HxOp op)
  {
    op.getRequest().setParameter(name, value);
    op.getHtmlWriter().w("hx.setFormValue('").w(name).w("','").w(value).w("');");
  }

  protected Lexicon lex;
}
