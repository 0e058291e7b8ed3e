// Stand-in for the host framework's BWbFieldEditor: here a text field for strings.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Edits a value. The stand-in only has a string editor: it holds the text, which a dialog
 * responder changes with setText.
 */
public class BWbFieldEditor
  extends BWidget
{
  /**
   * An editor loaded with the value; only strings have one.
   */
  public static BWbFieldEditor makeFor(BObject value)
  {
    if (!(value instanceof BString)) throw new IllegalArgumentException("no field editor for " + value.getType());
    BWbFieldEditor editor = new BWbFieldEditor();
    editor.loadValue(value);
    return editor;
  }

  public void loadValue(BObject value)
  {
    text = value.toString();
    modified = false;
  }

  public BObject saveValue()
    throws Exception
  {
    return BString.make(text);
  }

  public boolean isModified() { return modified; }

  /**
   * Types the text, as a user would: the editor is then modified.
   */
  public void setText(String text)
  {
    this.text = text;
    modified = true;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);

  private String text = "";
  private boolean modified;
}
