/*
 * Renders a query-backed table as an Hx web view and handles the commands that act on its rows.
 * Each write loads the per-user BQueryTableOptions, repairs and saves the filter set if needed,
 * and stores the row type as a form value. It then hands off to the smart table base, which calls
 * back into writeTableHeader and writeContents. writeContents runs a working copy of the query,
 * with the filter predicate ANDed in and an order-by for the chosen sort column, through
 * BQueryEngine in the space found from the base ord targets. writeRows then turns the result into
 * TableContents rows keyed by slot path. The static helpers resolve selected row ids back to
 * station objects through "station:|" ords, and the add, delete, sort, hyperlink and refresh
 * commands use them or reload the table.
 */
package com.tridium.queryTable.hx;

import com.tridium.bql.filter.BFilterSet;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.query.BOrderByCol;
import com.tridium.query.BQueryEngine;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;
import com.tridium.queryTable.ui.BQueryTableOptions;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.ConfirmDialog;
import com.tridium.smartTableHx.HxOptionsManager;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.TableContents;
import com.tridium.smartTableHx.export.ExportCommand;
import com.tridium.smartTableHx.tab.HxTabUtil;

import javax.baja.collection.BICollection;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.HxOp;
import javax.baja.hx.HxUtil;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.query.BExpression;
import javax.baja.query.BOrdering;
import javax.baja.query.BPredicate;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.space.BSpace;
import javax.baja.status.BStatus;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * QueryTableView
 */
public class BHxQueryTableView extends BHxSmartTableView {

  public static final Lexicon lex = Lexicon.make(BHxQueryTableView.class);

  // //////////////////////////////////////////////////////////////
  // Construction
  // //////////////////////////////////////////////////////////////

  public BHxQueryTableView()
  {
    // Each command is built against this view and registered as an event. The framework can then
    // route an invocation to that command's handle method.
    initFields();
    addCommand = new AddCommand(this);
    registerEvent(addCommand);
    deleteCommand = new DeleteCommand(this);
    registerEvent(deleteCommand);
    sortCommand = new SortCommand(this);
    registerEvent(sortCommand);
    columnsCommand = new ColumnsCommand(this);
    registerEvent(columnsCommand);
    filterCommand = new FilterCommand(this);
    registerEvent(filterCommand);
    hyperlinkCommand = new HyperlinkCommand(this);
    registerEvent(hyperlinkCommand);
    // Refresh is registered here but is not in getButtonCommands, so it gets no toolbar button
    // from this class.
    refreshCommand = new RefreshCommand(this);
    registerEvent(refreshCommand);
    exportCommand = new ExportCommand(this);
    registerEvent(exportCommand);
    batchEditCommand = new BatchEditCommand(this);
    registerEvent(batchEditCommand);
  }

  private final void initFields()
  {
    bindings = null;
  }

  // //////////////////////////////////////////////////////////////
  // BHxView
  // //////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  public boolean supportsPagination(HxOp op)
  {
    // Always true, so the base view may page the rows this view produces.
    return true;
  }

  public BQuery getQuery(HxOp op)
  {
    // This requires the op's target to be a BQueryTable, or the cast throws ClassCastException.
    // write, writeTableHeader and writeContents each call this separately.
    return QueryUtil.getWorkingCopy(((BQueryTable) op.get()).getQuery(), op);
  }

  public void write(HxOp op) throws Exception
  {
    BQuery query = getQuery(op);
    boolean saveNeeded = false;
    HxOptionsManager optionsMgr = new HxOptionsManager(op);
    BQueryTableOptions options = (BQueryTableOptions) optionsMgr.load(BQueryTableOptions.TYPE);
    // verifying/setting filters
    {
      BFilterSet filterSet = options.getFilterSet(query);
      // The filter set is rebuilt in two cases: the query has default filters but no set is
      // stored, or the stored set is no longer valid for the query.
      if ((QueryUtil.hasDefaultFilters(query) && filterSet == null)
          || !BQueryTableOptions.isFilterSetValid(query, filterSet))
      {
        filterSet = BQueryTableOptions.rebuildFilterSet(query, filterSet, op);
        options.setFilterSet(query, filterSet);
        saveNeeded = true;
      }
    }
    // Options are saved only when the filter set was rebuilt, so an ordinary render does not write
    // options.
    if (saveNeeded)
    {
      optionsMgr.save(options);
    }
    // getRowType reads this "typeSpec" value back from the form on a later request.
    writeFormValue("typeSpec", QueryUtil.getRowType(query).toString(), op);

    // The base rendering runs after any repaired filter set has been saved, so it sees the
    // corrected options.
    super.write(op);
  }

  public SmartCommand[] getButtonCommands(HxOp op)
  {
    return new SmartCommand[] { addCommand, columnsCommand, filterCommand, hyperlinkCommand, deleteCommand,
        exportCommand, batchEditCommand };
  }

  public void writeTableHeader(HxOp op) throws Exception
  {
    HtmlWriter w = op.getHtmlWriter();

    BQuery query = getQuery(op);
    HxOptionsManager optionsMgr = new HxOptionsManager(op);
    BQueryTableOptions options = (BQueryTableOptions) optionsMgr.load(BQueryTableOptions.TYPE);
    int colIndex = options.getSortColumnIndex(query);
    boolean sortColumnAsc = options.getSortColumnAscForIndex(query);
    // The full projection, including hidden columns. The header loop below numbers only the
    // visible ones.
    final BProjectionColumn col[] = query.getProjection().getProjectionColumns();

    w.w("<tr>");
    // displayIndex counts visible columns only. For a projection [a, hidden b, c], column c gets
    // display index 1, and that number is sent as sortBy.
    int displayIndex = 0;
    boolean foundSortColumn = false;
    for (int i = 0; i < col.length; i++)
    {
      if (!Flags.isHidden(query.getProjection(), col[i].getPropertyInParent()))
      {
        w.w("<td ");
        w.attr("class", "smartTable-fieldname");
        w.attr("id", op.scope("" + displayIndex));
        // Clicking a header sets the scoped sortBy form value to that column's display index, then
        // runs the sort command's invoke code.
        w.w(" onclick='hx.setFormValue(&quot;").w(op.scope("sortBy")).w("&quot;,&quot;").w(displayIndex).w(
            "&quot;);").w(sortCommand.getInvokeCode(op));

        w.w("'>");
        w.safe(col[i].getAlias());
        // Arrows are drawn inside a header cell only if it is the stored sort column and the view
        // is enabled.
        if (colIndex == displayIndex && isEnabled(op))
        {
          writeSortColumnHeader(colIndex, sortColumnAsc, op);
          foundSortColumn = true;
        }
        w.w("</td>");
        displayIndex++;
      }
    }

    // If no column received arrows, both spans are still written, hidden, after the cells. This
    // keeps the scoped upArrow and downArrow ids present in the page.
    if (!foundSortColumn)
    {
      writeSortColumnHeader(-1, false, op);
    }

  }

  /**
   * Writes two scoped spans. The up arrow is visible only for an ascending sort on a real column,
   * the down arrow only for a descending one. An index of -1 hides both.
   */
  public static void writeSortColumnHeader(int sortColumnIndex, boolean sortColumnAsc, HxOp op) throws Exception
  {
    HtmlWriter w = op.getHtmlWriter();

    w.w(" ");
    w.w("<span ");
    w.attr("id", op.scope("upArrow"));
    if (sortColumnIndex == -1 || !sortColumnAsc)
    {
      w.attr("style", "display: none;");
    }
    w.w(">");
    HxUtil.makeImage(moveUp, op);
    w.w("</span>");

    w.w("<span ");
    w.attr("id", op.scope("downArrow"));
    if (sortColumnIndex == -1 || sortColumnAsc)
    {
      w.attr("style", "display: none;");
    }
    w.w(">");
    HxUtil.makeImage(moveDown, op);
    w.w("</span>");

  }

  public TableContents writeContents(HxOp op) throws Exception
  {
    BQuery query = getQuery(op);
    HxOptionsManager optionsMgr = new HxOptionsManager(op);
    BQueryTableOptions options = (BQueryTableOptions) optionsMgr.load(BQueryTableOptions.TYPE);
    int colIndex = options.getSortColumnIndex(query);
    boolean sortColumnAsc = options.getSortColumnAscForIndex(query);
    BFilterSet filterSet = options.getFilterSet(query);

    final BProjectionColumn col[] = query.getProjection().getProjectionColumns();

    // The sort and filter are applied only to this working copy.
    BQuery queryWorkingCopy = QueryUtil.getWorkingCopy(query, op);

    BPredicate predicate = query.getPredicate();
    BExpression clientQueryExpression = null;
    if (predicate != null)
    {
      clientQueryExpression = predicate.getPredicateExpr();
    }

    // The builder starts from the query's own predicate expression, which is null when the query
    // has no predicate.
    ExpressionBuilder builder = new ExpressionBuilder(clientQueryExpression);

    // The filter set adds a condition only if it has both a query predicate and an expression. In
    // that case a copy of the expression is ANDed onto the builder.
    if (filterSet != null && filterSet.getQueryPredicate() != null
        && filterSet.getQueryPredicate().getPredicateExpr() != null)
    {
      builder = builder.and((BExpression) filterSet.getQueryPredicate().getPredicateExpr().newCopy(true));
    }

    BExpression expression = builder.getExpression();
    // The query gets a where clause only when a combined expression exists. With no query
    // predicate and no filter, it runs unfiltered.
    if (expression != null)
    {
      queryWorkingCopy.where(new BPredicate((BExpression) expression.newCopy(true)));
    }

    // -1 means no stored sort. Otherwise the order-by uses that projection column's expression,
    // and is descending when the stored ascending flag is false.
    if (colIndex != -1)
    {
      BOrderByCol sortClause = new BOrderByCol(col[colIndex].getColumnExpression().newExprCopy());
      if (!sortColumnAsc)
      {
        sortClause.desc();
      }
      queryWorkingCopy.orderBy(BOrdering.make(sortClause));
    }

    BOrd baseOrd = getBaseOrd(query, op);

    // The query result goes through the overridable getCollection hook and is turned into a table
    // before the rows are written.
    BITable table = getCollection(baseOrd, queryWorkingCopy, op).toTable();

    return writeRows(table, query, op);
  }

  protected BICollection getCollection(BOrd baseOrd, BQuery queryWorkingCopy, HxOp op)
  {
    // Compiles the working copy against the absolute base ord in the space from getSpace, then
    // executes it.
    return BQueryEngine.make(getSpace(op)).compile(queryWorkingCopy, baseOrd).execute();
  }

  /**
   * Walks up the base ord targets until a component with a space is found.
   */
  public BSpace getSpace(HxOp op)
  {
    OrdTarget target = op.getBaseOrdTarget();
    BSpace space = target.getComponent().getSpace();
    // Loops up through base ord targets until one's component reports a space. The first component
    // that has a space decides the result.
    while (space == null)
    {
      target = target.getBaseOrdTarget();
      space = target.getComponent().getSpace();
    }
    if (space == null)
    {
      throw new IllegalStateException("BQueryEngine requires a space");
    }
    return space;
  }

  /**
   * Get the unique key for this row.
   */
  public String getRowKey(Type rowType, TableCursor cx, HxOp op)
  {
    // The cursor's table must be a BITable, because the column lookups below depend on it.
    BITable table = (BITable) cx.getTable();
    if (rowType.is(BStruct.TYPE))
    {
      // For struct rows the last three columns carry the key parts, in this order: the parent
      // component's slot path, the parent's name and the row's own name.
      Column slotPathCol = table.getColumns().get(table.getColumns().size() - 3);
      Column parentNameCol = table.getColumns().get(table.getColumns().size() - 2);
      Column nameCol = table.getColumns().get(table.getColumns().size() - 1);

      String slotPath = cx.getString(slotPathCol);
      String parentName = cx.getString(parentNameCol);
      // The parent's name is appended only if the slot path does not already end with it;
      // "/Drivers" and "Net" with name "x" give "/Drivers/Net/x".
      if (!slotPath.endsWith(parentName))
      {
        slotPath = slotPath + '/' + parentName;
      }
      return slotPath + '/' + cx.getString(nameCol);
    }
    else
    {
      // For non-struct rows the key is the "slotPath" column, or the last column if the table has
      // none by that name.
      Column col = table.getColumns().get("slotPath");
      if (col == null)
      {
        col = table.getColumns().get(table.getColumns().size() - 1);
      }

      return cx.getString(col);
    }

  }

  public BImage[] getRowIcons(TableCursor cx, HxOp op)
  {
    BImage image = getRowIcon(cx, op);
    // Returns null rather than an empty array when there is no icon. getRowIcon here always
    // returns null, so rows get icons only if a subclass overrides it.
    if (image == null)
      return null;
    return new BImage[] { image };
  }

  public BImage getRowIcon(TableCursor cx, HxOp op)
  {
    return null;
  }

  public String getAdditionalRowClassName(TableCursor cx, HxOp op)
  {
    BITable table = (BITable) cx.getTable();
    // Row styling depends only on a column named "status". Without one, the method returns null.
    Column statusColumn = table.getColumns().get("status");
    if (statusColumn != null)
    {
      Type colType = null;
      BFacets facets = statusColumn.getFacets();
      if (facets != null)
      {
        // An "origType" facet, if present, overrides the column's declared type. This lets a
        // status that arrives as another type still be checked as BStatus.
        String origType = facets.gets("origType", null);
        if (origType != null)
        {
          colType = BTypeSpec.make(origType).getResolvedType();
        }
      }
      if (colType == null)
      {
        colType = statusColumn.getType();
      }
      if (colType.is(BStatus.TYPE))
      {
        BObject obj = cx.get(statusColumn);
        // The order of checks sets priority. A status that is both fault and alarm yields
        // "row-fault", and disabled outranks everything else.
        if (obj instanceof BStatus)
        {
          BStatus status = (BStatus) obj;
          if (status.isDisabled())
          {
            return "row-disabled";
          }
          if (status.isFault())
          {
            return "row-fault";
          }
          if (status.isDown())
          {
            return "row-down";
          }
          if (status.isAlarm())
          {
            return "row-alarm";
          }
          if (status.isStale())
          {
            return "row-stale";
          }
          if (status.isOverridden())
          {
            return "row-overridden";
          }
        }
        else if (obj instanceof BString)
        {
          // For string status values, the localized display tag for each flag, taken for this op,
          // is searched for as a substring. The checks run in the same priority order as above.
          String status = ((BString) obj).getString();
          if (status.indexOf(BStatus.DEFAULT.getDisplayTag(BStatus.DISABLED, op)) >= 0)
          {
            return "row-disabled";
          }
          if (status.indexOf(BStatus.DEFAULT.getDisplayTag(BStatus.FAULT, op)) >= 0)
          {
            return "row-fault";
          }
          if (status.indexOf(BStatus.DEFAULT.getDisplayTag(BStatus.DOWN, op)) >= 0)
          {
            return "row-down";
          }
          if (status.indexOf(BStatus.DEFAULT.getDisplayTag(BStatus.ALARM, op)) >= 0)
          {
            return "row-alarm";
          }
          if (status.indexOf(BStatus.DEFAULT.getDisplayTag(BStatus.STALE, op)) >= 0)
          {
            return "row-stale";
          }
          if (status.indexOf(BStatus.DEFAULT.getDisplayTag(BStatus.OVERRIDDEN, op)) >= 0)
          {
            return "row-overridden";
          }
        }
      }
    }
    return null;
  }

  public boolean hasPermissionsFor(TableCursor cx, HxOp op)
  {
    BObject subject = cx.get();
    // A row is hidden only when its object is BIProtected and lacks operatorRead. Objects that are
    // not protected always pass.
    if (subject instanceof BIProtected)
    {
      if (!((BIProtected) subject).getPermissions(op).has(BPermissions.operatorRead))
      {
        return false;
      }
    }
    return true;
  }

  public TableContents writeRows(BITable table, BQuery query, HxOp op)
  {
    TableContents tc = new TableContents(op.scope("records"));
    if (table != null && table.getColumns() != null)
    {
      // The query's extent must be a BSingleExtent. Its resolved base type decides how getRowKey
      // builds the key.
      Type rowType = ((BSingleExtent) query.getExtent()).getBaseExtent().getResolvedType();
      // check for hidden columns
      int tableSize = table.getColumns().size();
      int hiddenCount = QueryUtil.getHiddenColumnsCount(query);
      // The last hiddenCount columns are left out of the display but stay in the table. For
      // example, 7 columns with 3 hidden show the first 4, and getRowKey can still read the 3
      // trailing ones for struct rows.
      tableSize -= hiddenCount;

      for (int i = 0; i < tableSize; i++)
      {
        Column col = table.getColumns().get(i);

        TableContents.Td td = new TableContents.Td(col.getDisplayName(op));
        tc.columns.td.add(td);
      }

      TableCursor cursor = (TableCursor) table.cursor();
      while (cursor.next())
      {
        TableContents.Tr tr = new TableContents.Tr();
        // A row that fails the permission check is dropped before it is added, so it never reaches
        // the page.
        if (!hasPermissionsFor(cursor, op))
          continue;

        tr.id = getRowKey(rowType, cursor, op);
        // When row ids are scoped, HyperlinkCommand takes the key back out as the second
        // '~'-separated part.
        if (scopeRowIds(op))
          tr.id = scopeId(tr.id, op);
        tr.icons = getRowIcons(cursor, op);
        String additionalRowClassName = getAdditionalRowClassName(cursor, op);
        for (int i = 0; i < tableSize; i++)
        {
          Column col = table.getColumns().get(i);

          String s = cursor.getString(col);
          // Blob cells show HxTabUtil's display form instead of the raw string.
          if (col.getType().equals(BBlob.TYPE))
            s = HxTabUtil.blobDisplay(s);
          // A cell whose text is "<null>" is shown as empty.
          if (s.equals("<null>"))
            s = "";
          TableContents.Td td = new TableContents.Td(s);
          // The status-based class is applied to every cell of the row, not to the row element.
          td.additionalClassName = additionalRowClassName;
          tr.td.add(td);
        }
        tc.tr.add(tr);
      }
    }

    return tc;
  }

  public static BOrd getBaseOrd(BQuery query, HxOp op)
  {
    // The default base is "slot:/". A "base" property on the query replaces it, but only when that
    // property is a BOrd.
    BOrd baseOrd = BOrd.make("slot:/");
    if (query.get("base") instanceof BOrd)
    {
      baseOrd = (BOrd) query.get("base");
    }
    // The base is put under "station:", then under the session's absolute ord. For example,
    // slot:/Drivers becomes station:|slot:/Drivers with the absolute prefix added. op.get() must
    // be a BComponent.
    baseOrd = BOrd.make(BOrd.make("station:"), baseOrd);

    // get absolute ord
    BISession session = ((BComponent)op.get()).getSession();
    if (session != null)
    {
      baseOrd = BOrd.make(session.getAbsoluteOrd(), baseOrd);
    }
    return baseOrd;

  }

  public static BTypeSpec getRowType(HxOp op)
  {
    // Reads the type spec that write stored in the form.
    return BTypeSpec.make(op.getFormValue("typeSpec"));
  }

  public BObject getNewSubject(HxOp op)
  {
    try
    {
      // Any failure to make an instance of the query's row type is printed, and null is returned.
      return QueryUtil.getRowType(getQuery(op)).getInstance();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  // ////////////////////////////////////////////////////////////////
  // Temp helpers
  // ////////////////////////////////////////////////////////////////

  public static Object getSubject(HxOp op)
  {
    return getSubject(false, op);
  }

  public static Object getSubject(boolean canBeNull, HxOp op)
  {
    String[] list = SmartCommand.getSelectionList(op);
    // A single selection returns its object. With canBeNull true, several selections return the
    // first one. With canBeNull false, several selections throw. No selection returns null.
    if (list.length == 1 || (canBeNull && list.length > 0))
    {
      // Each selection id is used as the ord path after "station:|", the same path form that
      // getRowKey produces.
      return BOrd.make("station:|" + list[0]).get();
    }

    if (list.length > 1)
    {
      throw new IllegalStateException("only one subject allowed");
    }

    return null;
  }

  public static Object[] getSubjects(HxOp op)
  {
    String[] list = SmartCommand.getSelectionList(op);
    final BComplex[] v = new BComplex[list.length];

    for (int i = 0; i < list.length; ++i)
    {
      // Each resolved object must be a BComplex, or the cast throws.
      v[i] = (BComplex) BOrd.make("station:|" + list[i]).get();
    }
    return v;
  }

  // ////////////////////////////////////////////////////////////////
  // Fields
  // ////////////////////////////////////////////////////////////////

  private CommandBindings bindings;
  private BTypeSpec dynamicRowType;

  // ////////////////////////////////////////////////////////////////
  // Constants
  // ////////////////////////////////////////////////////////////////

  public static final BHxQueryTableView INSTANCE = new BHxQueryTableView();

  public static final Type TYPE = Sys.loadType(BHxQueryTableView.class);

  /**
   * These images are used by writeSortColumnHeader for the ascending and descending arrows.
   */
  public static final BImage moveUp = BImage.make(BIcon.make("module://smartTableHx/rc/moveUp.png"));
  public static final BImage moveDown = BImage.make(BIcon.make("module://smartTableHx/rc/moveDown.png"));

  private Command finishTableCommand;
  /**
   * Not among the button commands. It is reached only through each header cell's onclick.
   */
  private Command sortCommand;
  protected SmartCommand addCommand;
  protected SmartCommand deleteCommand;
  protected SmartCommand columnsCommand;
  protected SmartCommand filterCommand;
  protected SmartCommand hyperlinkCommand;
  protected SmartCommand refreshCommand;
  protected SmartCommand exportCommand;
  protected SmartCommand batchEditCommand;

  // ////////////////////////////////////////////////////////////////
  // Commands
  // ////////////////////////////////////////////////////////////////

  public static class AddCommand extends SmartCommand
  {

    public AddCommand(BHxView view)
    {
      super(view, smartTableHxLex);
    }

    public String getName(HxOp op)
    {
      return "add";
    }

    public BCommandEnablePolicy getEnablePolicy()
    {
      return BCommandEnablePolicy.always;
    }

    public void handle(HxOp op) throws Exception
    {
      // Redirects to the current ord with the BHxAddQueryTableView view appended. The enable
      // policy allows this with or without a selection.
      String url = op.toUri(BOrd.make(op.getOrd().toString()
          + "|view:" + BHxAddQueryTableView.TYPE));
      redirect(op, url);
    }
  }

  public static class DeleteCommand extends SmartCommand
  {
    /**
     * The confirm dialog makes deletion a two-step request. The first invocation opens it, and
     * only a submitted dialog goes on to delete.
     */
    final private ConfirmDialog dlg;

    public DeleteCommand(BHxView view)
    {
      super(view, smartTableHxLex);
      dlg = new ConfirmDialog(getDisplayName(null), this);
    }

    public String getName(HxOp op)
    {
      return "delete";
    }

    public BCommandEnablePolicy getEnablePolicy()
    {
      return BCommandEnablePolicy.anySelection;
    }

    public void deleteCompleted(HxOp op) throws Exception
    {
      ((BHxSmartTableView) getView()).reloadTable(op);
    }

    /**
     * An empty hook called once for each subject before the frozen and permission checks.
     */
    public void checkDelete(BComponent subject, HxOp op)
    {

    }

    public void handle(HxOp op) throws Exception
    {
      if (!dlg.isSubmit(op))
      {
        dlg.open(op);
        return;
      }

      Object[] subjects = BHxQueryTableView.getSubjects(op);
      Property slot;
      BComponent subject;
      BComponent parent;
      // Subjects are removed one at a time. If a check throws part way through, the subjects
      // already removed stay removed and deleteCompleted is not called.
      for (int i = 0; i < subjects.length; ++i)
      {
        subject = (BComponent) subjects[i];
        checkDelete(subject, op);
        slot = subject.getPropertyInParent();

        // A frozen slot cannot be removed from its parent, so the delete stops here.
        if (slot.isFrozen())
        {
          throw new IllegalStateException("Cannot Delete Frozen Property");
        }

        // Deletion needs admin write on each subject, not just operator access.
        if (!subject.getPermissions(op).hasAdminWrite())
        {
          throw new IllegalStateException("Cannot Delete Readonly Property");
        }

        parent = subject.getParent().asComponent();
        parent.remove(slot, op);

      }
      deleteCompleted(op);
    }
  }

  public class SortCommand extends Command
  {
    /**
     * Holds the enclosing view, whose getQuery supplies the query whose options are updated. The
     * constructor's view argument goes only to the superclass.
     */
    final BHxQueryTableView owner;

    public SortCommand(BHxView view)
    {
      super(view);
      this.owner = BHxQueryTableView.this;
    }

    public String getDisplayName(HxOp op)
    {
      return "sortCommand";
    }

    public void handle(HxOp op) throws Exception
    {
      // Sorting happens only while the view is enabled. A missing or non-numeric sortBy value
      // makes parseInt throw.
      if (((BHxSmartTableView) getView()).isEnabled(op))
      {
        int index = Integer.parseInt(op.getFormValue("sortBy"));
        sortByColumn(index, op);
      }
    }

    public void sortByColumn(int columnIndex, HxOp op) throws Exception
    {
      HxOptionsManager optionsMgr = new HxOptionsManager(op);
      BQueryTableOptions options = (BQueryTableOptions) optionsMgr.load(BQueryTableOptions.TYPE);
      BQuery query = owner.getQuery(op);
      // The new index is stored first. The ascending flag is then read back from the options, so
      // the client script receives whatever direction the options now report.
      options.setSortColumnIndex(query, columnIndex);
      boolean sortColumnAsc = options.getSortColumnAscForIndex(query);
      optionsMgr.save(options);

      // Emits a client call with the column index, the view's scope prefix and the ascending flag,
      // then reloads the table.
      op.getHtmlWriter().w("smartTable.sort('").w(columnIndex).w("','").w(op.scope("")).w("',")
          .w(sortColumnAsc).w(");");

      ((BHxSmartTableView) getView()).reloadTable(op);
    }
  }

  public class HyperlinkCommand extends SmartCommand
  {
    final BHxQueryTableView owner;

    public HyperlinkCommand(BHxView view)
    {
      super(view, smartTableHxLex);
      this.owner = BHxQueryTableView.this;
    }

    @Override
    public String getName(HxOp op)
    {
      return "hyperlink";
    }

    @Override
    public BCommandEnablePolicy getEnablePolicy()
    {
      // Needs exactly one selected row, stays enabled for read-only users, and is the default
      // action for a row.
      return BCommandEnablePolicy.singleSelection;
    }

    public boolean readonlyEnablePolicy(HxOp op)
    {
      return true;
    }

    @Override
    public boolean isDefaultAction()
    {
      return true;
    }

    @Override
    public void handle(HxOp op) throws Exception
    {
      String path = SmartCommand.getSelectionList(op)[0];
      // Scoped row ids carry the row key as the second '~'-separated part. Unscoped ids are used
      // unchanged.
      if (owner.scopeRowIds(op))
      {
        String[] parts = TextUtil.split(path, '~');
        path = parts[1];
      }
      // Navigates to the selected row's object at "station:|" plus its path.
      String url = op.toUri(BOrd.make("station:|" + path));
      redirect(op, url);
    }
  }

  public class NonDefaultHyperlinkCommand extends HyperlinkCommand
  {
    /**
     * Behaves the same as HyperlinkCommand except that it is not the default row action. This
     * owner field hides the parent's field of the same name.
     */
    final BHxQueryTableView owner;

    public NonDefaultHyperlinkCommand(BHxView view)
    {
      super(view);
      this.owner = BHxQueryTableView.this;
    }

    public boolean isDefaultAction()
    {
      return false;
    }
  }

  public static class RefreshCommand extends SmartCommand
  {
    public RefreshCommand(BHxView view)
    {
      super(view, smartTableHxLex);
    }

    public String getName(HxOp op)
    {
      return "refresh";
    }

    public BCommandEnablePolicy getEnablePolicy()
    {
      // Always enabled, including for read-only users. It only reloads the table from the current
      // options.
      return BCommandEnablePolicy.always;
    }

    public boolean readonlyEnablePolicy(HxOp op)
    {
      return true;
    }

    public void handle(HxOp op) throws Exception
    {
      ((BHxSmartTableView) getView()).reloadTable(op);
    }
  }

}
