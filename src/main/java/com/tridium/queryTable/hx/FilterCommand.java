/*
 * Edits the filters of a query table through a dialog and marks the toolbar icon when filters are
 * in use. The filter set is kept per query in BQueryTableOptions, loaded through HxOptionsManager.
 * process, handle and the dialog's writeContent each load it, rebuild it when it is absent or
 * invalid for the query, and hand it to BHxFilterSheet under the filter op. handle saves the
 * sheet, persists the options, swaps the icon when filtering turns on or off, and reloads the
 * table.
 */
package com.tridium.queryTable.hx;

import com.tridium.bql.filter.BFilterSet;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.queryTable.ui.BQueryTableOptions;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.HxOptionsManager;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.filter.BHxFilterSheet;

import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.query.BQuery;

public class FilterCommand
    extends SmartCommand
{
  public String getName(HxOp op)
  {
    return "filter";
  }

  public BCommandEnablePolicy getEnablePolicy()
  {
    return BCommandEnablePolicy.always;
  }


  public BQuery getQuery(HxOp op)
  {
    return ((BHxQueryTableView)getView()).getQuery(op);
  }

  public boolean readonlyEnablePolicy(HxOp op)
  {
    return true;
  }

  /**
   * Shows the highlighted icon when the stored filter set has any visible active filter, and the
   * normal icon otherwise.
   */
  public BImage getIcon(HxOp op)
  {
    BQuery query = getQuery(op);
  
    HxOptionsManager mgr = new HxOptionsManager(op);
    BQueryTableOptions options = (BQueryTableOptions)mgr.load(BQueryTableOptions.TYPE);
    BFilterSet filterSet = options.getFilterSet(query);
    
    if(filterSet != null && BQueryTableOptions.anyVisibleActive(filterSet))
    {
      return getHighlightedIcon(op);
    }
    
    return super.getIcon(op);
  }

  public BImage getHighlightedIcon(HxOp op)
  {
    // The image path is read from the lexicon key formed as the lex name plus .highlightedIcon.
    return BImage.make(lex.getText(getLexName(op) + ".highlightedIcon"));
  }

  public boolean process(HxOp op)
    throws Exception
  {
    // Superclass handling comes first; remaining requests go to the filter sheet under the same op
    // name the dialog uses.
    if( super.process(op) )
      return true;

    BHxFilterSheet view = BHxFilterSheet.INSTANCE;
    BQuery query = getQuery(op);
    HxOptionsManager mgr = new HxOptionsManager(op);
    BQueryTableOptions options = (BQueryTableOptions)mgr.load(BQueryTableOptions.TYPE);
    BFilterSet filterSet = options.getFilterSet(query);

    // A rebuilt set is stored in the options here but not persisted; only writeContent and handle
    // call mgr.save.
    if (filterSet == null || !BQueryTableOptions.isFilterSetValid(query, filterSet))
    {
      filterSet = BQueryTableOptions.rebuildFilterSet(query, filterSet, op);
      options.setFilterSet(query, filterSet);
    }

    return view.process(op.make("filter", filterSet, null));
  }

  public final void handle(HxOp op)
    throws Exception
  {
    // Does nothing while the table view is disabled.
    if( !((BHxSmartTableView)getView()).isEnabled( op ) )
      return;

    if (!dlg.isSubmit(op))
    {
      dlg.open(op);
      return;
    }

    BHxFilterSheet view = BHxFilterSheet.INSTANCE;
    BQuery query = getQuery(op);
    HxOptionsManager mgr = new HxOptionsManager(op);
    BQueryTableOptions options = (BQueryTableOptions)mgr.load(BQueryTableOptions.TYPE);
    BFilterSet filterSet = options.getFilterSet(query);

    if (filterSet == null || !BQueryTableOptions.isFilterSetValid(query, filterSet))
    {
      filterSet = BQueryTableOptions.rebuildFilterSet(query, filterSet, op);
      options.setFilterSet(query, filterSet);
    }


    // Records whether filtering was active before the save, so the icon changes only on a
    // transition: off to on gives the highlighted icon, on to off gives the plain one, and no
    // change leaves the icon alone.
    boolean oldAnyActive = false;

    if (filterSet != null)
    {
      if (filterSet.anyActive())
        oldAnyActive = true;
    }

    // The sheet returns the edited set, which is stored for the query and persisted before the
    // icon and the table are updated.
    filterSet = (BFilterSet)view.save(op.make("filter", filterSet, null));
    options.setFilterSet(query, filterSet);
    mgr.save(options);

    boolean anyActive = (filterSet != null) && filterSet.anyActive();

    if (anyActive && !oldAnyActive)
    {
      updateImage(getHighlightedIcon(op), op);
    }
    else if (!anyActive && oldAnyActive)
    {
      updateImage(getIcon(op), op);
    }

    ((BHxQueryTableView)getView()).reloadTable(op);
  }

  class FilterDialog
      extends Dialog
  {
    protected void writeContent(HxOp op)
        throws Exception
    {
      BQuery query = getQuery(op);
      HxOptionsManager mgr = new HxOptionsManager(op);
      BQueryTableOptions options = (BQueryTableOptions)mgr.load(BQueryTableOptions.TYPE);
      BFilterSet filterSet = options.getFilterSet(query);


      // Unlike process, the dialog persists a rebuilt set at once, so the sheet it writes matches
      // the stored options.
      if (filterSet == null || !BQueryTableOptions.isFilterSetValid(query, filterSet))
      {
        filterSet = BQueryTableOptions.rebuildFilterSet(query, filterSet, op);
        options.setFilterSet(query, filterSet);
        mgr.save(options);
      }
      BHxFilterSheet view = BHxFilterSheet.INSTANCE;
      view.write(op.make("filter", filterSet, null));
    }

    public FilterDialog(String displayName, Command parent)
    {
      super(displayName, parent);
    }
  }

  /**
   * Created during instance initialisation with this command as parent.
   */
  private FilterDialog dlg = new FilterDialog(getDisplayName(null), this);

  public FilterCommand(BHxView view)
  {
    super(view, smartTableHxLex);
  }
  
}
