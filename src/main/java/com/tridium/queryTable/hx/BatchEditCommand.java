/*
 * Applies one set of property edits to many components of a query table. The command is enabled
 * for multiple selections. Its first invocation opens a dialog offering a choice between the
 * selected rows and every row of the current filter, plus a property sheet for one selected
 * component. On submit it saves the sheet, shown through BHxBatchEditFieldSheet, into each target
 * and reloads the table. Choosing all rows asks the user to confirm in the browser first.
 */
package com.tridium.queryTable.hx;

import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.smartTableHx.BHxFieldSheet;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.TableContents;
import com.tridium.smartTableHx.tab.BHxTabbedView;
import com.tridium.smartTableHx.tab.HxTabUtil;
import com.tridium.smartTableHx.tab.Tab;

import javax.baja.agent.AgentFilter;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.util.Array;

public class BatchEditCommand
  extends SmartCommand
{
  public String getName(HxOp op)
  {
    return "batchEdit";
  }

  public BCommandEnablePolicy getEnablePolicy()
  {
    return BCommandEnablePolicy.multiSelection;
  }

  /**
   * Returns no property list, so getPropertyTab merges no facets; a non-null array would be turned
   * into fields-provided facets.
   */
  public String[] getProperties(HxOp op)
  {
    return null;
  }

  public BQuery getQuery(HxOp op)
  {
    return ((BHxQueryTableView)getView()).getQuery(op);
  }

  public void handle(HxOp op)
    throws Exception
  {
    // A request that is not the dialog's submit only opens the dialog, so edits are applied on the
    // second pass.
    if (!dlg.isSubmit(op))
    {
      dlg.open(op);
      return;
    }
    Object[] subjects = null;
    // The applyTo radio submits its scoped value; matching the scoped all value targets every row
    // the table currently writes, not just the selection.
    if (op.getFormValue("applyTo").equals(op.scope("all")))
    {
      Array items = new Array(BComponent.class);
      // Rebuilds the table contents and resolves each row by appending its id to the station: ord,
      // so the targets match the rows writeContents produces.
      TableContents tc = ((BHxQueryTableView)getView()).writeContents(op);
      for(int i=0;i<tc.tr.size();i++)
      {
        TableContents.Tr tr = (TableContents.Tr) tc.tr.get(i);
        BOrd ord = BOrd.make("station:|"+tr.id);
        items.add((BComponent) ord.get());
      }
      subjects = items.trim(); 
    }
    else
    {
      subjects = BHxQueryTableView.getSubjects(op);
    }
    for (int i = 0; i < subjects.length; i++)
    {
      // Each target gets a property tab built the same way as the one shown in the dialog, so the
      // submitted field values are saved into it.
      getPropertyTab((BComponent)subjects[i], op).save();
    }
    ((BHxSmartTableView)getView()).reloadTable(op);
  }

  /**
   * Nests the component's op under the query's base component as parent, adds the noHeader facet,
   * and uses the component's default agent of BHxTabbedView type.
   */
  public Tab getTab(BComponent component, HxOp op)
  {
    BQuery q = getQuery(op);
    BOrd ord = BHxQueryTableView.getBaseOrd(q, op);
    BComponent parent = ord.get().asComponent();
    HxOp tabOp = op.make("parent", parent, null);
    tabOp = tabOp.make("add", component, BFacets.make(BHxTabbedView.noHeader));

    BHxTabbedView view = (BHxTabbedView)component.getAgents(op)
      .filter(AgentFilter.is(BHxTabbedView.TYPE)).getDefault().getInstance();
    return new Tab(view, tabOp);
  }

  /**
   * Swaps the tabbed view's property tab onto the batch edit field sheet; writeContent and handle
   * both call this, so the dialog and the save use the same fields.
   */
  public BHxTabbedView.PropertyTab getPropertyTab(BComponent comp, HxOp op)
    throws Exception
  {
    Tab tab = getTab(comp,op);
    BHxTabbedView.PropertyTab p = ((BHxTabbedView)tab.view).getPropertyTab(tab.op);
    p.view = BHxBatchEditFieldSheet.INSTANCE;

    String[] properties = getProperties(p.op);
    if( properties != null )
    {
      BFacets paramFacets = BHxFieldSheet.getFieldsProvidedFacets( properties );
      p.op = p.op.mergeFacets(paramFacets);
    }

    return p;
  }

  /**
   * Built during instance initialisation with the command's display name and with this command as
   * parent.
   */
  private BatchEditDialog dlg = new BatchEditDialog(getDisplayName(null), this);

  class BatchEditDialog
    extends Dialog
  {
    protected void writeContent(HxOp op)
      throws Exception
    {
      // The selection count appears in the first radio's label.
      int size = SmartCommand.getSelectionList(op).length;
      HtmlWriter out = op.getHtmlWriter();
      out.w("<table align='center'>");
      out.w("<tr><td>");
      out.w("<input ").attr("type", "radio");
      HxTabUtil.scope("applyTo", out, op);
      // The selection radio is pre-checked, so the default target is only the selected rows.
      out.w(" checked").attr(" value", op.scope("selection")).w(">");
      out.safe(BatchEditCommand.this.lex.getText("applyToSelection", new Object[] {"" + size}));
      out.w("</td><td>");
      out.w("<input ").attr("type", "radio");
      HxTabUtil.scope("applyTo", out, op);
      out.attr(" value", op.scope("all")).w(">");
      out.safe(BatchEditCommand.this.lex.getText("allRecordsInThisFilter"));
      out.w("</td></tr>");
      out.w("</table>");
      HxTabUtil.getSpacerDiv(op);
      // The sheet shown is built for one selected subject; on submit, handle builds the same tab
      // for each target.
      BComponent c = (BComponent)BHxQueryTableView.getSubject(true, op);
      getPropertyTab(c, op).write();
    }

    public Command[] getCommands()
    {
      return new Command[] {new ConfirmSubmit(), makeCancelCommand()};
    }
    protected class ConfirmSubmit
      extends Submit
    {
      /**
       * Wraps the normal submit script in a guard: it runs at once when the element found by the
       * scoped applyTo id is checked, and otherwise only after the user accepts the all-records
       * confirmation. Quotes are written as &quot; entities.
       */
      public String getInvokeCode(HxOp op)
      {
        StringBuffer b = new StringBuffer();
        b.append("if($$(&quot;").append(op.scope("applyTo")).append("&quot;).checked || confirm(&quot;");
        b.append(BatchEditCommand.this.lex.getText("confirmAllRecordsInThisFilter"));
        b.append("&quot;)){");
        b.append(super.getInvokeCode(op));
        b.append("}");
        return b.toString();
      }

      public ConfirmSubmit()
      {
        super();
      }
    }

    public BatchEditDialog(String displayName, Command parent)
    {
      super(displayName, parent);
    }
  }

  public BatchEditCommand(BHxView view)
  {
    super(view);
  }

}
