/*
 * A table of query projection columns whose right-click menu offers configure, only when exactly
 * one row is selected, and delete. Delete hands the selection to the model, which must be a
 * BWbQueryConfig.ColumnModel. Configure opens a dialog with a string editor preloaded with the
 * column's alias, writes an edited alias back to the BProjCol, then repaints and fires a
 * table-modified event.
 */
package com.tridium.queryTable.ui;

import com.tridium.query.BProjCol;

import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSubject;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BQueryColumnTable
    extends BTable
{
  public BQueryColumnTable(TableModel model)
  {
    super(model);
    // Installing this controller is what makes the configure/delete popup appear; without it the
    // table uses the default controller behaviour.
    setController(new Controller());
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  public CommandArtifact doDelete()
  {
    // The cast throws ClassCastException if the table was built with any other model type;
    // removing rows is left entirely to the model.
    BWbQueryConfig.ColumnModel model = (BWbQueryConfig.ColumnModel)getModel();
    model.deleteSelection();
    return null;
  }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  private class Controller
      extends TableController
  {
    protected BMenu makePopup(TableSubject s)
    {
      BMenu menu = new BMenu();
      // configuring is only offered for a single selected column
      if (s.getRows().length == 1)
        menu.add("configure", new ConfigureCommand());
      // Delete is added for every popup, whatever the number of selected rows.
      menu.add("delete", new DeleteCommand()).setAccelerator(BAccelerator.NULL);
      return menu;
    }
  }

  private class ConfigureCommand
    extends Command
  {
    public ConfigureCommand()
    {
      // The label comes from this module's lexicon, while delete uses the shared key from BWidget's
      // module.
      super(BQueryColumnTable.this, BQueryColumnTable.TYPE.getModule(), "command.configureColumn");
    }

    public CommandArtifact doInvoke()
    {
      BQueryColumnTable t = BQueryColumnTable.this;
      // Only the first selected row is read; makePopup offers this command only when one row is
      // selected.
      int columnIndex = t.getSelection().getRows()[0];
      BProjCol column = (BProjCol)t.getModel().getSubject(columnIndex);

      // A field editor for BString is used, so the alias is edited as plain text.
      BWbFieldEditor editor = BWbFieldEditor.makeFor(BString.DEFAULT);
      editor.loadValue(BString.make(column.getAlias()));

      BGridPane cp = new BGridPane(2);
      cp.setColumnGap(5);
      cp.add("l", new BLabel("Display Name"));
      cp.add("f", editor);

      // A cancelled dialog returns without touching the alias.
      if (BDialog.open(BQueryColumnTable.this, "Edit Column", cp, BDialog.OK|BDialog.CANCEL) == BDialog.CANCEL)
        return null;

      try
      {
        // An OK with no edits leaves the alias untouched.
        if (editor.isModified())
        {
          column.setAlias(editor.saveValue().toString());
        }
      }
      catch (Exception e)
      {
        // On failure the error is shown, and the repaint and modification event below still run.
        BDialog.error(BQueryColumnTable.this, "Error", "Cannot modify display name.", e);
      }

      t.repaint();
      t.fireTableModified(null);

      return null;
    }
  }

  private class DeleteCommand
      extends Command
  {
    public DeleteCommand()
    {
      super(BQueryColumnTable.this, BWidget.TYPE.getModule(), "commands.delete");
    }

    public CommandArtifact doInvoke()
    {
      // Runs the same path as calling doDelete directly.
      return doDelete();
    }
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.queryTable.ui.BQueryColumnTable(2579998933)1.0$ @*/

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BQueryColumnTable.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
