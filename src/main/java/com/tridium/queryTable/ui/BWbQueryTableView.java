/*
 * Workbench view that runs a query table's query and lists the result rows in a command-bound
 * table. On each load it takes a working copy of the query, ANDs the query's own predicate with
 * the filter set stored in the table options (or one built from default filters), executes it
 * against the query's space, and installs a model that hides trailing columns. A filter command
 * edits the stored filter set in a dialog and then reloads. A hyperlink command, bound to single
 * selection and to double-click, opens the station slot named in the selected row's slotPath
 * column. Command bindings are created lazily and must exist before the constructor builds the
 * controller.
 */
package com.tridium.queryTable.ui;

import com.tridium.bql.filter.BFilterSet;
import com.tridium.data.BDataRow;
import com.tridium.platform.ui.util.BCommandBoundTable;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.query.BQueryEngine;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;
import com.tridium.workbench.bql.filter.BFilterSetEditor;
import com.tridium.workbench.util.CollectionTableModel;

import javax.baja.collection.BICollection;
import javax.baja.collection.BITable;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.query.BExpression;
import javax.baja.query.BPredicate;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DefaultTableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * Workbench view that runs a query table's query and shows the results in a table.
 */
public class BWbQueryTableView extends BWbView implements CommandBindings.Support {

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////
  public class ResultController extends CommandBindings.TableController {
    /**
     * Uses the outer view's bindings, which the field initializer for bindings has already filled
     * in by the time the constructor body creates this controller.
     */
    public ResultController() {
      super(bindings);
    }

    /**
     * Any cell of a row triggers the same command, whatever the column; failures are only printed,
     * not shown to the user.
     */
    protected void cellDoubleClicked(BMouseEvent event, int row, int col) {
      try {
        Command cmd = getDoubleClickCommand();
        if (cmd != null) {
          cmd.invoke();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Reports fewer columns than the result table by the working query's hidden-column count, so the
   * last columns are not displayed: with 6 result columns and 2 hidden, only the first 4 appear.
   */
  class QueryCollectionTableModel extends CollectionTableModel {
    public QueryCollectionTableModel(BICollection data, BQuery working, Context cx) {
      super(data.toTable(), cx);
      this.working = working;
    }

    public int getColumnCount() {
      return super.getColumnCount() - QueryUtil.getHiddenColumnsCount(working);
    }

    private BQuery working;
  }
////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }

  BEdgePane main;
  /**
   * Set when the command bindings are made, not in the constructor.
   */
  Command hyperlinkCommand;
  /**
   * Replaced by a new instance each time the button commands are built.
   */
  Command filter;
  BTable table;

////////////////////////////////////////////////////////////////
// Command Implementations
////////////////////////////////////////////////////////////////

  /**
   * Implementation of hyperlink command.
   */
  protected class HyperlinkCommand extends Command {
    public HyperlinkCommand() {
      super(BWbQueryTableView.this, TYPE.getModule(), "command.hyperlink");
    }

    /**
     * Only the first selected row is used. The row's slotPath column value is appended to a
     * station ord, so "/Drivers/Pump" becomes "station:|/Drivers/Pump". A missing column or a bad
     * path ends in the catch, which shows an error dialog.
     */
    public CommandArtifact doInvoke() {
      try {
        int[] rows = table.getSelection().getRows();
        if (rows.length == 0) {
          return null;
        }

        BDataRow row      = (BDataRow) table.getModel().getSubject(rows[0]);
        CollectionTableModel model = (CollectionTableModel) table.getModel();

        String slotPath = row.getString( model.getBITable().getColumns().get( "slotPath" ) );

        BOrd ord = BOrd.make("station:|" + slotPath );
        BWbShell shell = getWbShell();
        if (shell != null) {
          shell.hyperlink(ord);
        }
        return null;
      }
      catch (Exception ex) {
        ex.printStackTrace();
        BDialog.error(BWbQueryTableView.this, "Hyperlink failed.", ex);
        return null;
      }
    }

  }

  protected class FilterCommand extends Command {
    public FilterCommand() {
      super(BWbQueryTableView.this, TYPE.getModule(), "command.filter");
    }

    /**
     * The reload is needed so the table reflects the filters just saved.
     */
    public CommandArtifact doInvoke() throws Exception {
      configFilters();
      loadValue(getCurrentValue());
      return null;
    }

    /**
     * The icon is highlighted when filters apply. With no stored set and no default filters it
     * stays plain, and it also stays plain with a stored set in which nothing is active. A stored
     * set with an active filter, or no stored set but default filters present, gives the
     * highlighted image.
     */
    public BImage getIcon() {
      BQueryTableOptions tableOptions = BQueryTableOptions.make();
      BQueryTable queryTable = (BQueryTable)getCurrentValue();
      BQuery query = queryTable.getQuery();
      if (query == null) {
        return super.getIcon();
      }
	  query = QueryUtil.getWorkingCopy(query, getCurrentContext());
      BFilterSet filters = tableOptions.getFilterSet(query);
      boolean anyDefaultFilters = QueryUtil.hasDefaultFilters( query );
      if (((filters == null) && (!anyDefaultFilters)) || ((filters != null) && (!filters.anyActive()))) {
        return super.getIcon();
      }
      return super.getIcon().getHighlightedImage();
    }
  }


////////////////////////////////////////////////////////////////
// BWbQueryTableView
////////////////////////////////////////////////////////////////

  public BWbQueryTableView() {
    //Table
    table    = new BCommandBoundTable( new DefaultTableModel(), new ResultController() );
    
    // The title pane's footer label comes from the workbench lexicon.
    BTitlePane tablePane = BTitlePane.makePane("", table, Lexicon.make("workbench").getText("collectionTable.rows") );

    main = new BEdgePane();
    main.setCenter( tablePane );
    
    setContent( main );
  }

  public void doLoadValue(BObject arg, Context cx) {
    // The argument must be a query table; any other object fails the cast.
    BQueryTable qTbl = (BQueryTable)arg;
    BQuery queryVal = qTbl.getQuery();
    // A query table without a query has nothing to run, so the table stays empty.
    if (queryVal == null) return;
	queryVal.lease(4);
    BQuery q = QueryUtil.getWorkingCopy(queryVal, cx);
    BQueryTableOptions tableOptions = BQueryTableOptions.make();
    BFilterSet filters = tableOptions.getFilterSet(q);
    BPredicate queryPredicate = q.getPredicate();
    BExpression queryExpression = null;
    if (queryPredicate != null) {
      queryExpression = queryPredicate.getPredicateExpr();
    }
    // With no stored set, a set is built from the default filters for this load only; it is not
    // saved to the table options.
    if (QueryUtil.hasDefaultFilters(q) && (filters == null)) {
      filters = BQueryTableOptions.rebuildFilterSet(q, filters, cx);
	}
    // The builder starts from the query's own expression, which may be null; the filter expression
    // is ANDed onto it.
    ExpressionBuilder expressionBuilder = new ExpressionBuilder(queryExpression);
    if ((filters != null) &&
        (filters.getQueryPredicate() != null) &&
        (filters.getQueryPredicate().getPredicateExpr() != null)) {
      // The filter set's expression is copied so the query does not share it with the stored
      // filter set.
      BExpression filtersExpression = (BExpression) filters.getQueryPredicate().getPredicateExpr().newCopy(true);
      expressionBuilder = expressionBuilder.and(filtersExpression);
    }
    // When neither the query nor the filters supply an expression, the working copy keeps its
    // predicate unchanged.
    final BExpression predicateExpr = expressionBuilder.getExpression();
    if (predicateExpr != null) {
      final BPredicate newPredicate = new BPredicate((BExpression) predicateExpr.newCopy(true));
      q.where(newPredicate);
    }
    final BQueryEngine queryEngine = BQueryEngine.make(queryVal.getSpace());
    // A query without a BOrd "base" property is run from the root slot path.
    final BOrd base = queryVal.get("base") instanceof BOrd ? (BOrd) queryVal.get("base") : BOrd.make("slot:/");
    // The base is resolved against the space's absolute ord so the engine can find it.
    BOrd tableBase = BOrd.make(queryVal.getSpace().getAbsoluteOrd(), base);
    BITable result = queryEngine.compile(q, tableBase).execute();
	
	//Set ResultsTable model	    
	
	QueryCollectionTableModel model =
      new QueryCollectionTableModel(result, q, cx);
    table.setModel( model ); 
    table.relayout();	
	
	// The button row is rebuilt on every load, and setBottom replaces the previous row.
	Command[] buttonCommands = getButtonCommands();
	if (buttonCommands != null) {
	BGridPane viewButtons = new BGridPane(buttonCommands.length);
      viewButtons.setUniformColumnWidth(true);
      viewButtons.setColumnGap(5);
      viewButtons.setColumnAlign(BHalign.fill);
      for (int i = 0; i < buttonCommands.length; ++i) {
        viewButtons.add(null, new BButton(buttonCommands[i]));
      }
      BBorderPane borderPane = new BBorderPane(viewButtons, BInsets.make(5, 5, 5, 5));
      main.setBottom(borderPane);
	}  
  
  }

  /**
   * Called by the command bindings when a command's enable policy changes, such as the hyperlink
   * command following the selection.
   */
  public void setBoundCommandEnabled(Command cmd, boolean enable) {
    cmd.setEnabled(enable);
  }


  /**
   * Return an array of the commands to be displayed in buttons at the
   * bottom of the view.
   */
  public Command[] getButtonCommands() {
    // The hyperlink command, when present, comes first and the filter command second, which sets
    // the button order.
    Array cmds = new Array(Command.class);

    if (hyperlinkCommand != null) {
      cmds.add(hyperlinkCommand);
    }
    filter = new FilterCommand();
    cmds.add(filter);
    return (Command[]) cmds.trim();
  }

  /**
   * Create and return the view's CommandBindings object.
   */
  public CommandBindings makeCommandBindings() {
    CommandBindings bindings = new CommandBindings();
    hyperlinkCommand = new HyperlinkCommand();
    // Enabled only while exactly one row is selected.
    bindings.addCommand(hyperlinkCommand, BCommandEnablePolicy.singleSelection);
    return bindings;
  }

  /**
   * Return the command to be invoked when a row is double-clicked.
   * This is the hyperlink command.
   */
  public Command getDoubleClickCommand() {
    return hyperlinkCommand;
  }

  /**
   * Runs before the constructor body, so the bindings and hyperlink command exist when the table
   * controller is created.
   */
  private CommandBindings bindings = getCommandBindings();

  public final CommandBindings getCommandBindings() {
    if (bindings == null) {
      bindings = makeCommandBindings();
    }
    return bindings;
  }

  /**
   * Before the dialog opens, a missing or invalid stored filter set is rebuilt and saved, so the
   * editor always gets a usable set.
   */
  public void configFilters() {
    BQueryTableOptions tableOptions = BQueryTableOptions.make();
    BQueryTable t = (BQueryTable)getCurrentValue();
    BQuery q = t.getQuery();
    q = QueryUtil.getWorkingCopy(q, getCurrentContext());
    BFilterSet filters = tableOptions.getFilterSet(q);
    if ((filters == null) ||
        (!BQueryTableOptions.isFilterSetValid(q, filters))) {
      filters = BQueryTableOptions.rebuildFilterSet(q, filters, getCurrentContext());
      tableOptions.setFilterSet(q, filters);
    }
    BFilterSetEditor filterPane = new BFilterSetEditor();
    filterPane.loadValue(filters);
    BBorderPane p = new BBorderPane(filterPane, 10.0, 10.0, 10.0, 10.0);
    // Changes are saved only on OK and only when the editor reports them as modified; a save
    // failure shows an error and skips the cleanup below.
    int result = BDialog.open(this, "Filters", p, BDialog.OK|BDialog.CANCEL);
    // save the edited filters unless the dialog was cancelled
    if (result != BDialog.CANCEL) {
      try {
        if (filterPane.isModified()) {
          filters = (BFilterSet)filterPane.saveValue();
          tableOptions.setFilterSet(q, filters);
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
        BDialog.error(this, "Saving filters failed.", ex);
        return;
      }
    }
    // Runs after a cancel as well. When no filter is active and no projection column declares a
    // defaultFilter, the stored set is removed, so the icon goes back to plain and later loads
    // apply no filters.
    filters = tableOptions.getFilterSet(q);
    if (!filters.anyActive()) {
      boolean anyDefaults = false;
      BProjectionColumn[] cols = q.getProjection().getProjectionColumns();
      for (int i = 0; i < cols.length; ++i) {
        if (cols[i].get("defaultFilter") != null) {
          anyDefaults = true;
        }
      }
      if (!anyDefaults) {
        tableOptions.removeFilterSet(q);
      }
    }
  }

  /**
   * Type registration used by getType and for the command module lookups.
   */
  public static final Type TYPE = Sys.loadType(BWbQueryTableView.class);

}
