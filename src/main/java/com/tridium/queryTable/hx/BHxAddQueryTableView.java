/*
 * Renders and handles an Hx form for creating one new instance of the base extent type of a
 * BQueryTable's query. write draws a title panel with the save and table commands, then the tab
 * from getTab; process and save also go through that tab. getTab keeps nothing between calls: each
 * call re-reads the query, calls getInstance on the base type spec and picks that component's
 * default BHxTabbedView agent. The Save command saves through the tab, then redirects to the saved
 * component.
 */
package com.tridium.queryTable.hx;

import com.tridium.queryTable.BQueryTable;
import com.tridium.smartTableHx.ErrorDialog;
import com.tridium.smartTableHx.SaveCommand;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.tab.BHxTabbedView;
import com.tridium.smartTableHx.tab.HxTabUtil;
import com.tridium.smartTableHx.tab.Tab;

import javax.baja.agent.AgentFilter;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;

public class BHxAddQueryTableView
  extends BHxView
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final BHxAddQueryTableView INSTANCE=new BHxAddQueryTableView();
  public static final Type TYPE=Sys.loadType(BHxAddQueryTableView.class);

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BHxAddQueryTableView()
  {
    // Registered here so that super.process in process can dispatch them before the tab sees the
    // request.
    registerEvent(save=new Save(this));
    registerEvent(queryTableCommand=new TableCommand(this));
    lex=Lexicon.make(BHxAddQueryTableView.class);
  }

////////////////////////////////////////////////////////////////
// BHxView
////////////////////////////////////////////////////////////////

  public void write(HxOp op) throws Exception
  {
    BQueryTable table = (BQueryTable)op.get();
    BQuery query = table.getQuery();
    // Assumes the target is a BQueryTable whose query extent is a BSingleExtent; anything else
    // fails with ClassCastException.
    BSingleExtent extent = (BSingleExtent)query.getExtent();
    BTypeSpec elementTypeSpec = extent.getBaseExtent();
    String title = lex.getText("addNew.label", new Object[]{elementTypeSpec.getTypeInfo().getDisplayName(op)} );
    HtmlWriter out = op.getHtmlWriter();
    out.w("<div ").attr("class", "smartTable-setup-panel").w(">");
    HxTabUtil.writeTitle(title, op);
    HxTabUtil.writeCommands(new SmartCommand[]{save, queryTableCommand}, true, op);
    out.w("</div>");

    getTab(op).write();
  }

  public boolean process(HxOp op) throws Exception
  {
    // Registered commands take the request first; the tab processes it only when none of them
    // handled it.
    if(super.process(op))
      return true;

    Tab tab=getTab(op);
    return tab.process();
  }

  public BObject save(HxOp op) throws Exception
  {
    return getTab(op).save();
  }

////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////

  private SmartCommand save;
  private SmartCommand queryTableCommand;
  protected Lexicon lex;

  /**
   * Builds the tab that edits a new instance of the table's base type.
   */
  public Tab getTab(HxOp op)
  {
    BQueryTable table = (BQueryTable)op.get();
    BQuery query = table.getQuery();
    BSingleExtent extent = (BSingleExtent)query.getExtent();
    BTypeSpec elementTypeSpec = extent.getBaseExtent();

    // asComponent assumes the base type is a component.
    BComponent comp = elementTypeSpec.getInstance().asComponent();
    // Layered op: "parent" resolves to the component at the ord from BHxQueryTableView.getBaseOrd,
    // and "add" wraps the new component with the BHxTabbedView.noHeader facet.
    HxOp newOp = op.make("parent", BHxQueryTableView.getBaseOrd(query, op).get().asComponent(), null).make("add", comp, BFacets.make(BHxTabbedView.noHeader));
    BHxTabbedView hxTabbedView = (BHxTabbedView)comp.getAgents(op).filter(AgentFilter.is(BHxTabbedView.TYPE)).getDefault().getInstance();
    // This title is fixed English text, while write builds its title from the "addNew.label"
    // lexicon entry.
    return new Tab(hxTabbedView, "New " +  elementTypeSpec.getTypeInfo().getDisplayName(op), newOp);
  }

  public String getSaveConfirmMessage(HxOp op) throws Exception
  {
    Tab tab=getTab(op);
    // Asked against the tab's own layered op, not the outer one.
    return ((BHxTabbedView)tab.view).getSaveConfirmMessage(tab.op);
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  public class Save extends SaveCommand
  {
    public Save(BHxView hxview)
    {
      super(hxview);
    }

    public boolean registerOnAllInputs()
    {
      return true;
    }

    public boolean startsEnabled(HxOp op)
    {
      return true;
    }

    public String getConfirmMessage(HxOp op) throws Exception
    {
      return BHxAddQueryTableView.this.getSaveConfirmMessage(op);
    }

    public void onHandle(HxOp op) throws Exception
    {
      try
      {
        BObject instance = BHxAddQueryTableView.this.save(op);

        BOrd slotPathOrd = instance.asComponent().getSlotPathOrd();
        // A component at slot:/Drivers/Point1, for example, gives station:|slot:/Drivers/Point1.
        BOrd ord = BOrd.make("station:|"+slotPathOrd);
        redirect(op, op.toUri(ord) );
      }
      catch(CannotSaveException e)
      {
        // Both failure paths write save.pending(); to the response; only the general exception
        // path also opens a "Cannot Save" dialog.
        op.getHtmlWriter().w("save.pending();");
        e.printStackTrace();
      }
      catch(Exception e)
      {
        op.getHtmlWriter().w("save.pending();");
        new ErrorDialog("Cannot Save", this, e).open(op);
        e.printStackTrace();
      }
    }

  }

}
