package com.tridium.queryTable.hx;

import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;
import com.tridium.queryTable.TypeSpecPath;
import com.tridium.queryTable.ui.BQueryTableOptions;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.HxOptionsManager;
import com.tridium.smartTableHx.SaveCommand;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.tab.HxTabUtil;

import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.SlotPath;
import javax.baja.query.BExtent;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * This is the main entry for configuration for query table.
 */
public class BHxQueryTableConfig extends BHxView {

////////////////////////////////////////////////////////////////
// Statics
////////////////////////////////////////////////////////////////

    public static final Lexicon lex = Lexicon.make(BHxQueryColumnTable.class);

    /**
     * One shared instance serves every request, so per-session state is kept in the "working" and
     * SAVE_TO_OPTIONS_ID session attributes, not in fields.
     */
    public static final BHxQueryTableConfig INSTANCE = new BHxQueryTableConfig();

    public static final Type TYPE = Sys.loadType(BHxQueryTableConfig.class);

    private static final String SAVE_TO_OPTIONS_ID = "save_to_options";

    SmartCommand addColumn;
    SmartCommand defaultColumns;
    Command rowTypeChanged;
    Command fromChanged;
    Command propertyChanged;
    Command linkedPropertyChanged;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////


    public BHxQueryTableConfig() {
        super();

        //Command Registrations
        registerEvent(rowTypeChanged = new RowTypeChanged(this));
        registerEvent(fromChanged = new FromChanged(this));
        registerEvent(propertyChanged = new PropertyChanged(this));
        registerEvent(linkedPropertyChanged = new LinkedPropertyChanged(this));
        registerEvent(addColumn = new AddColumn(this));
        registerEvent(defaultColumns = new DefaultColumns(this));
    }

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// BHxView
////////////////////////////////////////////////////////////////


    public void write(HxOp op)
            throws Exception
    {

        //Get query from new working copy on table
        BQueryTable record = (BQueryTable) op.get();
        BQuery query = record.getQuery();
        BQuery workingCopy = QueryUtil.getWorkingCopy(query, op);
        // Later steps (initSaveToColumns, writeRowType, every command and process) read the
        // working copy back from the "working" session attribute, so it must be stored before any
        // of them run. Each full write replaces it with a fresh copy of the stored query.
        op.getRequest().getSession().setAttribute("working", workingCopy);


        // The session flag is cleared first, so getSaveToOptions skips it and derives the value
        // from whether the stored options hold a projection for the working copy set just above.
        initSaveToColumns(op);
        HtmlWriter w = op.getHtmlWriter();


        //Columns
        HxOp setColumnsOp = op.make("setColumns", op);
        //If we are doing a post, set the size. If we are doing a write it grabs the last know size
        if (SmartCommand.isPost(op))
            setColumnsOp.mergeFacets(BHxSmartTableView.makeHeightFacets(100));
        BHxQueryColumnTable.INSTANCE.write(setColumnsOp);

        w.w("<div style='height:10px;'></div>");

        //This is the rowType drop down
        writeRowType(op);


        //Command Buttons
        SmartCommand [] commands =
                {
                        addColumn,
                        defaultColumns,
                };
        HxTabUtil.writeCommands(commands, true, op);


        //From, Property, LinkedProperty tables
        w.w("<table ").
                attr("width", "100%").
                w(">");
        w.w("<tr>");

        //From Table
        w.w("<td ").
                attr("valign", "top").
                attr("class", "unselect").
                w(">");
        HxOp from = op.make("from", op);
        // The from, property and linked property tables are all given a height of 200 on a post.
        if (SmartCommand.isPost(op))
            from.mergeFacets(BHxSmartTableView.makeHeightFacets(200));
        BHxQueryFrom.INSTANCE.write(from);
        HxTabUtil.addEvent(HxTabUtil.CLICK, HxTabUtil.FIRE_ROW_EVENT, !HxTabUtil.CALL_NOW, from.scope("records"), op.getPath(), this.fromChanged.getId(), op);
        w.w("</td>");

        //Property Table
        w.w("<td ").
                attr("valign", "top").
                attr("class", "unselect").
                w(">");
        HxOp property = op.make("property", op);
        if (SmartCommand.isPost(op))
            property.mergeFacets(BHxSmartTableView.makeHeightFacets(200));
        BHxQueryProperty.INSTANCE.write(property);
        HxTabUtil.addEvent(HxTabUtil.CLICK, HxTabUtil.FIRE_ROW_EVENT, !HxTabUtil.CALL_NOW, property.scope("records"), op.getPath(), this.propertyChanged.getId(), op);
        w.w("</td>");

        //Link Property Table
        w.w("<td ").
                attr("valign", "top").
                attr("class", "unselect").
                w(">");
        HxOp linkedProperty = op.make("linkedProperty", op);
        if (SmartCommand.isPost(op))
            linkedProperty.mergeFacets(BHxSmartTableView.makeHeightFacets(200));
        BHxQueryLinkedProperty.INSTANCE.write(linkedProperty);
        HxTabUtil.addEvent(HxTabUtil.CLICK, HxTabUtil.FIRE_ROW_EVENT, !HxTabUtil.CALL_NOW, linkedProperty.scope("records"), op.getPath(), this.linkedPropertyChanged.getId(), op);
        w.w("</td>");

        w.w("</tr>");


        w.w("</table>");

        //Double click will add the columns
        HxTabUtil.addEvent(HxTabUtil.DOUBLE_CLICK, HxTabUtil.FIRE_ROW_EVENT, !HxTabUtil.CALL_NOW, linkedProperty.scope("records"), op.getPath(), this.addColumn.getId(), op);
        HxTabUtil.addEvent(HxTabUtil.DOUBLE_CLICK, HxTabUtil.FIRE_ROW_EVENT, !HxTabUtil.CALL_NOW, property.scope("records"), op.getPath(), this.addColumn.getId(), op);
    }


    public void writeRowType(HxOp op)
            throws Exception
    {

        //Get query from new working copy on table
        BQueryTable record = (BQueryTable) op.get();
        BQuery query = record.getQuery();

        // The row type is taken from the session working copy, not from the stored query, so write
        // must have stored it first.
        HxOp rowTypeOp = op.make("rowType", QueryUtil.getRowType((BQuery) op.getRequest().getSession().getAttribute("working")), BHxTypeSpecFE.complexOnlyFacets);
        rowTypeOp.mergeFacets(BFacets.make("showAbstract", true));

        // The row type editor is made readonly only when an extent exists and its extent property
        // is flagged readonly.
        if (query.getExtent() != null) {
            //If we have an extent but that is readonly
            if (Flags.isReadonly(query, query.getProperty("extent"))) {
                rowTypeOp.setReadonly(true);
            }
        }

        HtmlWriter w = op.getHtmlWriter();

        w.w("<div ").attr("class", "smartTable-setup-panel").w(">");
        w.w("<table>");
        {
            w.w("<tr ").w("><td class='smartTable-setup-label'>").safe(lex.getText("rowType")).w("</td>");

                w.w("<td>");
                BHxTypeSpecFE.INSTANCE.write(rowTypeOp);
                // Changes to either the module field or the type field fire rowTypeChanged.
                HxTabUtil.addEvent("change", HxTabUtil.FIRE_EVENT, !HxTabUtil.CALL_NOW, rowTypeOp.scope("module.value"), op.getPath(), rowTypeChanged.getId(), op);
                HxTabUtil.addEvent("change", HxTabUtil.FIRE_EVENT, !HxTabUtil.CALL_NOW, rowTypeOp.scope("type.value"), op.getPath(), rowTypeChanged.getId(), op);
                w.w("</td></tr>");
        }
        w.w("</table>");
        w.w("</div>");
    }


    /**
     * Saves the column table.
     */
    public BObject save(HxOp op)
            throws Exception
    {
        // Only the column table is saved here. Changes to the working copy reach the stored query
        // only through DefaultColumns.
        return BHxQueryColumnTable.INSTANCE.save(op.make("setColumns", op));
    }


    /**
     * Sub-views are tried in order, and the first that handles the op ends processing.
     */
    public boolean process(HxOp op)
            throws Exception
    {
        //Default Processing
        if (super.process(op))
            return true;

        //Columns
        if (BHxQueryColumnTable.INSTANCE.process(op.make("setColumns", op)))
            return true;

        //From, Property, LinkedProperty tables
        if (BHxQueryFrom.INSTANCE.process(op.make("from", op)))
            return true;
        if (BHxQueryProperty.INSTANCE.process(op.make("property", op)))
            return true;
        if (BHxQueryLinkedProperty.INSTANCE.process(op.make("linkedProperty", op)))
            return true;

        // This op uses the same name, value and facets as in writeRowType, so it resolves the same
        // posted fields.
        HxOp rowTypeOp = op.make("rowType", QueryUtil.getRowType((BQuery) op.getRequest().getSession().getAttribute("working")), BHxTypeSpecFE.complexOnlyFacets);
        rowTypeOp.mergeFacets(BFacets.make("showAbstract", true));
        if (BHxTypeSpecFE.INSTANCE.process(rowTypeOp))
            return true;

        return false;
    }


////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////


    /**
     * Change the rowType of query
     */
    public class RowTypeChanged extends Command {

        public RowTypeChanged(BHxView view) {
            super(view);
        }

        /**
         * We have changed the row type so we will update this on the working query,
         * as well as update these tables
         */
        public void handle(HxOp op) throws Exception {
            SaveCommand.setModified(op);

            BQuery working = (BQuery) op.getRequest().getSession().getAttribute("working");

            HxOp rowTypeOp = op.make("rowType", QueryUtil.getRowType(working), BHxTypeSpecFE.complexOnlyFacets);
            rowTypeOp.mergeFacets(BFacets.make("showAbstract", true));
            BTypeSpec ts = (BTypeSpec) BHxTypeSpecFE.INSTANCE.save(rowTypeOp);

            //Modify the working copy
            ((BSingleExtent)working.getExtent()).setBaseExtent(ts);
            // The from and property chosen belong to the old row type.
            if (working.get("working_from") != null)
                working.remove("working_from");
            if (working.get("working_prop") != null)
                working.remove("working_prop");

            // All three tables are rebuilt from the working copy, so each one reflects the new row
            // type.
            BHxQueryFrom.INSTANCE.reloadTable(op.make("from", op));
            BHxQueryProperty.INSTANCE.reloadTable(op.make("property", op));
            BHxQueryLinkedProperty.INSTANCE.reloadTable(op.make("linkedProperty", op));
        }
    }

    /**
     * From changed - the from target of the query table object
     */
    public class FromChanged extends Command {

        public FromChanged(BHxView view) {
            super(view);
        }

        /**
         * Set from property in the working query copy then reload the property and linked property table
         */
        public void handle(HxOp op) throws Exception {

            BQuery working = (BQuery) op.getRequest().getSession().getAttribute("working");

            //Find the from that is selected, which will likely be the root from
            String[] from = SmartCommand.getSelectionList(op.make("from", op));

            if (from.length == 0) {
                if (working.get("working_from") != null) {
                    working.remove("working_from");
                }
            } else {
                //Get the from select from the table
                String newFrom = from[0];

                // set replaces an existing working_from; add is used only when there is none.
                if (working.get("working_from") != null) {
                    working.set("working_from", BString.make(newFrom));
                } else {
                    working.add("working_from", BString.make(newFrom));
                }
            }

            //We've changed the from clause, so reset the property clause if there is one and delete it from the query
            if (working.get("working_prop") != null) {
                working.remove("working_prop");
            }

            BHxQueryProperty.INSTANCE.reloadTable(op.make("property", op));
            BHxQueryLinkedProperty.INSTANCE.reloadTable(op.make("linkedProperty", op));
        }
    }

    /**
     * Property changed - the property selected for the query table object
     */
    public class PropertyChanged extends Command {

        public PropertyChanged(BHxView view) {
            super(view);
        }

        /**
         * Set the property in the working query copy then reload the linked property table
         */
        public void handle(HxOp op) throws Exception {

            BQuery working = (BQuery) op.getRequest().getSession().getAttribute("working");


            TypeSpecPath tsp = BHxQueryProperty.getTypeSpecPath(op.make("property", op));
            // A null path means no property row is selected, so working_prop is removed.
            if (tsp != null) {
                if (working.get("working_prop") != null) {
                    working.set("working_prop", BString.make(tsp.encodeToString()));
                } else {
                    working.add("working_prop", BString.make(tsp.encodeToString()));
                }
            } else {
                //We don't have an active property so we remove the clause as no property is selected
                if (working.get("working_prop") != null) {
                    working.remove("working_prop");
                }
            }
            BHxQueryLinkedProperty.INSTANCE.reloadTable(op.make("linkedProperty", op));
        }
    }



    /**
     * linkedProperty changed
     */
    public class LinkedPropertyChanged extends Command {

        public LinkedPropertyChanged(BHxView view) {
            super(view);
        }

        /**
         * linkedProperty changed
         */
        public void handle(HxOp op) throws Exception {
        }
    }



    /**
     *  Add selected property or linked property to column table.
     */
    public class AddColumn extends SmartCommand {


        /**
         * This command as a single button along top panel
         */
        public String getName(HxOp op) { return "addColumn"; }

        /**
         * Always enabled, regardless of the selection.
         */
        public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.always; }
        /**
         * The command remains enabled while the view is readonly.
         */
        public boolean readonlyEnablePolicy(HxOp op) {
            return true;
        }

        public AddColumn(BHxView view) {
            super(view);
        }

        /**
         * Adds the selected property (or linked property) as a column to the
         * working query and appends a matching row to the column table.
         */
        public void handle(HxOp op)
                throws Exception
        {
            SaveCommand.setModified(op);

            BQuery working = (BQuery) op.getRequest().getSession().getAttribute("working");


            //See if this property these seem to be mutually exclusive
            TypeSpecPath tsp = BHxQueryProperty.getTypeSpecPath(op.make("property", op));
            TypeSpecPath ltsp = BHxQueryLinkedProperty.getLinkedTypeSpecPath(op.make("linkedProperty", op));

            // Nothing is added unless a property is selected, even when a linked property is
            // selected.
            if (tsp==null)
                return;

            // A selected linked property takes precedence over the property it hangs from.
            String propertyPath = tsp.path;
            if (ltsp != null)
                tsp = ltsp;

            // Parse for info
            BTypeSpec ts = tsp.typeSpec;
            String path = tsp.path;
            String alias = tsp.alias;
            String escapedPath = SlotPath.escape(path);
            // A linked property's column reads it through the property it hangs from.
            if (ltsp != null)
                tsp.path = propertyPath + "." + path;

            //Check if the column already exists
            if (working.getProjection().getProperty(escapedPath) != null &&  !Flags.isHidden(working.getProjection(), working.getProjection().getProperty(escapedPath))) {
                return;
            }


            QueryUtil.addColumn(working, tsp);

            HxOp setColumnsOp = op.make("setColumns", op);


            HtmlWriter w = op.getHtmlWriter();
            String row = "smartTable-row1";

            w.w("var table = $('").w(setColumnsOp.scope("records")).w("');");

            // The new row is appended client side instead of reloading the column table, with
            // cells for path, alias and type spec in that order.
            w.w("var row=table.insertRow(table.rows.length);");
            // The row id is the escaped path, the same name checked against the projection above.
            w.w("row.id='").w(escapedPath).w("';");

            w.w("var cell=row.insertCell(row.cells.length);");
            w.w("cell.className='").w(row).w("';");
            w.w("cell.innerHTML=\"");
            w.w(toScriptHtml(path)).w("\";");

            w.w("cell=row.insertCell(row.cells.length);");
            w.w("cell.className='").w(row).w("';");
            w.w("cell.innerHTML=\"");
            w.w(toScriptHtml(alias)).w("\";");

            w.w("cell=row.insertCell(row.cells.length);");
            w.w("cell.className='").w(row).w("';");
            w.w("cell.innerHTML=\"");
            w.w(toScriptHtml(ts)).
                    w("\";");

            //The columns have now been modified, so we need to update the options
            BHxQueryTableConfig.setSaveToOptions(true ,op);
        }
    }





    /**
     *  Reset the columns to their default configuration.
     */
    public class DefaultColumns extends SmartCommand {

        /**
         * This command as a single button along top panel
         */
        public String getName(HxOp op) { return "defaultColumns"; }

        /**
         * Always enabled, regardless of the selection.
         */
        public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.always; }
        public boolean readonlyEnablePolicy(HxOp op) {
            return true;
        }

        public DefaultColumns(BHxView view) {
            super(view);
        }

        public void handle(HxOp op)
                throws Exception
        {
            SaveCommand.setModified(op);

            HtmlWriter w = op.getHtmlWriter();

            BQuery working = (BQuery) op.getRequest().getSession().getAttribute("working");

            // Remove projection from config options
            BQueryTableOptions options = (BQueryTableOptions) new HxOptionsManager(op).load(BQueryTableOptions.TYPE);
            // The stored projection for this query is removed from the options and the options are
            // saved before either branch rebuilds the working copy.
            options.removeProjection(working);
            new HxOptionsManager(op).save(options);


            // Partition on users' permissions
            if (op.getUser().getPermissions().isSuperUser())
            {
                // Ensure there is a "from" clause
                BHxQueryTableConfig.setSaveToOptions(false, op);
                BQuery query = ((BQueryTable)op.get()).getQuery();

                Property ext = query.getProperty("extent");
                //Only replace the extent if there is none or it is neither readonly nor frozen
                if (ext == null || (!Flags.isReadonly(query, ext) && !ext.isFrozen())) {
                    // A copy is taken, so the stored query and the working copy do not hold the
                    // same extent object.
                    query.from((BExtent) working.getExtent().newCopy(true));
                }

                //presume for now we should remove the projection, as we are saving to the query
                if (query.getProjection() != null) {
                    query.remove("projection");
                }

                //Modify the working copy
                BQuery wc =  QueryUtil.getWorkingCopy(query, op);
                op.getRequest().getSession().setAttribute("working", wc);

                //Issues the save command
                w.w("save.saved();");
            }
            else    // We don't have superuser permissions. Update only this view.
            {
                // Use default projection
                BHxQueryTableConfig.setSaveToOptions(false, op);
                // Without super user rights the stored query is left untouched; only this
                // session's working copy is reset from it.
                BQuery query = QueryUtil.getWorkingCopy(((BQueryTable)op.get()).getQuery(), op);
                op.getRequest().getSession().setAttribute("working", query);
                w.w("save.saved();");
            }

            // This runs after either branch has replaced the session working copy, so the column
            // table shows the reset columns.
            BHxQueryColumnTable.INSTANCE.reloadTable(op.make("setColumns", op));
        }

    }


////////////////////////////////////////////////////////////////
// Save To Options
////////////////////////////////////////////////////////////////

    /**
     * Encodes a value as HTML text for use inside a double quoted script string.
     */
    private static String toScriptHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Quotes and backslashes become entities, so the value cannot close or escape the
                // surrounding double-quoted script string. For example, a"b becomes a&quot;b.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\\': sb.append("&#92;"); break;
                default:
                    // Control characters below 0x20 and U+2028/U+2029 end a JavaScript string
                    // literal, so they are written as numeric entities. For example, a tab becomes
                    // "&#9;".
                    if (c < 0x20 || c == 0x2028 || c == 0x2029)
                        sb.append("&#").append((int) c).append(';');
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void initSaveToColumns(HxOp op)
            throws Exception {
        // Without this removal, a posted request would just read back the old session flag instead
        // of recomputing it from the options.
        op.getRequest().getSession().removeAttribute(SAVE_TO_OPTIONS_ID);
        BHxQueryTableConfig.setSaveToOptions(getSaveToOptions(op), op);
    }

    public static void setSaveToOptions(boolean option, HxOp op)
            throws Exception {
        op.getRequest().getSession().setAttribute(SAVE_TO_OPTIONS_ID, BBoolean.make(option));
    }

    public static boolean getSaveToOptions(HxOp op) {


        //If we have posted then we will check the attribute in the session.
        if (SmartCommand.isPost(op) && op.getRequest().getSession().getAttribute(SAVE_TO_OPTIONS_ID) != null) {
            //If we have put a value on the session then take this value
            return ((BBoolean) op.getRequest().getSession().getAttribute(SAVE_TO_OPTIONS_ID)).getBoolean();
        }

        //If not then we will test to see for projection in the options


        BQuery working = (BQuery) op.getRequest().getSession().getAttribute("working");
        BQueryTableOptions options =  (BQueryTableOptions) new HxOptionsManager(op).load(BQueryTableOptions.TYPE);
        if (options.getProjection(working, op) != null) {
            return true;
        }

        return false;
    }

}
