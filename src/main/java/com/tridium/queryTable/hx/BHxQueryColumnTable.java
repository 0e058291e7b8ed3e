/*
 * Shows and edits, as an Hx table page, the columns of a working query kept in the session
 * attribute "working". Each visible projection column becomes a row of raw slot name, alias and
 * type spec. The edit, delete, move up and move down commands change that working copy and write
 * JavaScript that updates the page rows, found by slot name. They also mark the page modified and
 * set the save-to-options flag. Save rebuilds a projection from the working columns and stores it
 * in the table options or on the table's own query. Every handler expects "working" to be in the
 * session already.
 */
package com.tridium.queryTable.hx;

import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.query.BProjCol;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;
import com.tridium.queryTable.ui.BQueryTableOptions;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.DynamicDialog;
import com.tridium.smartTableHx.HxOptionsManager;
import com.tridium.smartTableHx.SaveCommand;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.TableContents;

import java.util.Iterator;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.SlotPath;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.util.TextUtil;

public class BHxQueryColumnTable extends BHxSmartTableView
{
  public static final Lexicon lex = Lexicon.make(BHxQueryColumnTable.class);
  /**
   * Shared instance; constructing it creates and registers all six commands.
   */
  public static final BHxQueryColumnTable INSTANCE = new BHxQueryColumnTable();

  public static final Type TYPE = Sys.loadType(BHxQueryColumnTable.class);
  public Type getType() { return TYPE; }

  /**
   * Get the display title for the page.
   */
  public String getPageTitle(HxOp op) throws Exception
  {
    // The op's target is cast to a query table, and its display name fills the placeholder in the
    // "columnsFor" text.
    BQueryTable table = (BQueryTable)op.get();    

    return lex.getText("columnsFor", new Object[]{table.getDisplayName(op)});

  }
  
  public void write(HxOp op) throws Exception
  {  
      super.write(op);
  }
  
  /**
   * Writes three header cells in the same order as the cells that writeContents gives each row:
   * slot name, display name, source type.
   */
  public void writeTableHeader(HxOp op) throws Exception
  {

    HtmlWriter htmlWriter = op.getHtmlWriter();
  
    htmlWriter.w("<tr>");
    htmlWriter.w("<td class='smartTable-fieldname'>");
    htmlWriter.safe(lex.getText("name"));
    htmlWriter.w("</td>");
    htmlWriter.w("<td class='smartTable-fieldname'>");
    htmlWriter.safe(lex.getText("displayName"));
    htmlWriter.w("</td>");
    htmlWriter.w("<td class='smartTable-fieldname'>");
    htmlWriter.safe(lex.getText("fromType"));
    htmlWriter.w("</td>");
    htmlWriter.w("</tr>");
    
  }
  
  /**
   * Adds one row per projection column of the session's working query, skipping columns hidden on
   * the projection. The row id is the raw slot name, which the command scripts use to find the
   * row. The first cell shows that name with SlotPath escapes removed.
   */
  public TableContents writeContents(HxOp op)
    throws Exception
  {
    TableContents contents = new TableContents(op.scope("records"));
    BQuery working = (BQuery)op.getRequest().getSession().getAttribute("working");
    BProjectionColumn columns[] = working.getProjection().getProjectionColumns();
   
    for (int i=0; i < columns.length;i++)
    {
      if (Flags.isHidden(working.getProjection(), columns[i].getPropertyInParent()))
        continue;
       
      TableContents.Tr tr = new TableContents.Tr();
      tr.id = columns[i].getName();
      tr.td.add(new TableContents.Td(SlotPath.unescape(columns[i].getName())));
      tr.td.add(new TableContents.Td(columns[i].getAlias()));
      // String concatenation renders whatever the column's typeSpec slot holds as text.
      tr.td.add(new TableContents.Td(""+columns[i].get("typeSpec")));
      contents.tr.add(tr);
    }
    return contents;
  }
  
  /**
   * Add columns table buttons.
   */
  protected SmartCommand edit;
  /**
   * These fields are set in the constructor, and getButtonCommands returns the same objects.
   */
  protected SmartCommand save;
  protected SmartCommand moveUp;
  protected SmartCommand moveDown;
  protected SmartCommand delete;
  protected SmartCommand tableCommand;

  public SmartCommand[] getButtonCommands(HxOp op)
  {
    // Button order on the page is edit, delete, save, move up, move down, table.
    return new SmartCommand[] { edit, delete, save, moveUp, moveDown, tableCommand};
  }

  /**
   * Constructor.
   */
  public BHxQueryColumnTable()
  {
   
    // Assigning and registering in one expression keeps each field identical to the command the
    // view routes events to.
    registerEvent((tableCommand = new TableCommand(this)));
    
    registerEvent((delete = new Delete(this)));
    registerEvent((edit = new Edit(this)));
    registerEvent((save = new Save(this)));

    registerEvent((moveUp = new MoveUp(this)));
    registerEvent((moveDown = new MoveDown(this)));

  }

static public class TableCommand extends SmartCommand
  {

    /**
     * Always enabled. Handling redirects to the target's ord without its view query, which leaves
     * this column page.
     */
    public String getName(HxOp op) { return "table"; }
    public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.always; }
    public boolean readonlyEnablePolicy(HxOp op) { return true; }
    public TableCommand(BHxView view) { super(view); }


    public void handle(HxOp op)
      throws Exception
    {
      redirect(op, op.toUri(op.getOrdWithoutViewQuery()));
    }  
  }
  
  static public class Delete extends SmartCommand
  {

    public String getName(HxOp op) { return "delete"; }
    public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.anySelection; }
    public boolean readonlyEnablePolicy(HxOp op) { return true; }
    /**
     * Enabled for any selection. It removes every selected slot from the working projection and
     * writes one script per removed row.
     */
    public Delete(BHxView view) { super(view, smartTableHxLex); }


    public void handle(HxOp op)
      throws Exception
    {
      SaveCommand.setModified(op);
      HtmlWriter html = op.getHtmlWriter();
      BQuery working = (BQuery)op.getRequest().getSession().getAttribute("working");

      // js code to remove the row
      String list[] = getSelectionList(op);
 
      for (int ii=0; ii<list.length; ii++)
      {
          // The property is looked up before removal so its name is still available for the
          // script. A null lookup means no such slot, and no script is written.
          Property removed = working.getProjection().getProperty(list[ii]);
          working.getProjection().remove(list[ii]);
          if (removed == null)
            continue;
          html.w("var elem = $('").w(removed.getName()).w("');");
          html.w("smartTable.remove(elem);");
          // The form is pointed back at this view's scope after each row removal.
          html.w("smartTable.setForm('").w(op.scope("")).w("');");
          html.w("elem.parentNode.removeChild(elem);");
      }
      // Tells Save to store the result in the options rather than on the query, unless the
      // superuser dialog clears this flag.
      BHxQueryTableConfig.setSaveToOptions(true, op);

    }
  }
  
  
  static public class Edit extends SmartCommand
  {
    private EditDialog dlg = new EditDialog(this, getDisplayName(null));

    /**
     * Default action, needing exactly one selected column. The first request opens the dialog, and
     * the submitted request reads back the edited alias.
     */
    public boolean isDefaultAction() { return true; }
    public String getName(HxOp op) { return "edit"; }
    public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.singleSelection; }
    public boolean readonlyEnablePolicy(HxOp op) { return true; }
    public Edit(BHxView view) { super(view); }

    public void handle(HxOp op)
      throws Exception
    {
      
      // Until the dialog is submitted, the handler only opens the dialog and changes nothing.
      if (!dlg.isSubmit(op))
      {
        dlg.open(op);
        return;
      }
      
      SaveCommand.setModified(op);
      BQuery working = (BQuery)op.getRequest().getSession().getAttribute("working");
      // get the name of the slot
      String list[] = getSelectionList(op);
      
      // get the column
      BProjCol column = (BProjCol)working.getProjection().get(list[0]);
      
      // The current alias is the baseline: only a differing submitted value changes the column.
      BValue value = BString.make(column.getAlias());
    
      // The "displayName" scope must match the one EditDialog writes the field under, or save
      // would not find the submitted value.
      HxOp displayNameOp = op.make("displayName", value, null);
   
      BObject displayName = BHxFieldEditor.makeFor(value, op).save(displayNameOp);
     
      if (!(displayName.toString().equals(value.toString()))) 
      {
          column.setAlias(displayName.toString());
          HtmlWriter html = op.getHtmlWriter();
          // js code to update alias on page
          html.w("var elem = $('").w(column.getName()).w("');");
          // firstChild.nextSibling is the row's second cell, the display name column in
          // writeContents order. The new alias is escaped with safe() before it goes into the
          // script.
          html.w("elem.firstChild.nextSibling.innerHTML='").safe(column.getAlias());
          html.w("';");
          BHxQueryTableConfig.setSaveToOptions(true, op);  
      }
    
    }

    private class EditDialog
    extends Dialog
    {
      final Edit editCommand;
      
      EditDialog(Command command, String title) 
      { 
        super(title, command); 
        editCommand = Edit.this;
      }

     /**
      * Writes a one-row form: a label and a field editor for the selected column's alias, under
      * the "displayName" scope that handle reads back.
      */
     protected void writeContent(HxOp op)
        throws Exception
     {
   
      BQuery working = (BQuery)op.getRequest().getSession().getAttribute("working");
      // get the name of the slot
      String list[] = getSelectionList(op);
      
      HtmlWriter html = op.getHtmlWriter();
      html.w("<table>");
      html.w("<tr><td ");
      html.attr("class", "smartTable-setup-label");
      html.w(">");
      html.w("Display Name"); //TODO: i18n
      html.w("</td><td>");
   
      // get the column
      BProjCol column = (BProjCol)working.getProjection().get(list[0]);
       
      BValue value = BString.make(column.getAlias());
    
      BHxFieldEditor.makeFor(value, op).write(op.make("displayName", value, null));
   
      html.w("</td></tr>");
      
      html.w("</table>");
    }
      
    }
    
  }            

  /**
   * Save
   */
  public class Save
    extends SaveCommand
  {  
    /**
     * Dialog shown to superusers asking whether the columns apply to all users. It is built in the
     * constructor so that its submit returns to this command.
     */
    private SaveDialog dlg;
    final BHxQueryColumnTable table = BHxQueryColumnTable.this;
    
    public void onHandle(HxOp op)
    throws Exception
    {  
      saveTable(op);
    }
    
    /**
     * Turns the working columns into the saved projection. The steps run in this order: set the
     * query's base extent to the working row type, build a fresh projection, drop everything if it
     * is the default, optionally ask the superuser, then store the projection in the options or on
     * the query.
     */
    public void saveTable(HxOp op)
      throws Exception
    {
      // The query comes from the table itself, while working is the session copy that the other
      // commands edited.
      BQuery query = ((BQueryTable)op.get()).getQuery();
      BQuery working = (BQuery)op.getRequest().getSession().getAttribute("working");
   // generate the type of row for this query
      BTypeSpec rowType = QueryUtil.getRowType(working);

      // set the base extent for the query
      ((BSingleExtent)query.getExtent()).setBaseExtent(rowType);
   
      // temporary query for handling types and projection
      BQuery tmpQ = QueryUtil.makeQuery(rowType);
      // A temporary query made from the same row type supplies the projection that is rebuilt
      // below.
      BProjection proj = tmpQ.getProjection();
      
      SlotCursor c;

      // remove existing children from projection
      Array columnProps = new Array(Property.class,16);

      // The column properties are collected first and removed in a second pass, so the cursor does
      // not walk slots that are being removed.
      c=proj.getProperties();
        
      while (c.next(BProjCol.class))
      {
        columnProps.add(c.property());
      }
      for (Iterator it = columnProps.iterator(); it.hasNext(); )
      {
        proj.remove((Property)it.next());
      }
      
      // add children from the working copy
      BProjection workingProj = working.getProjection();
      BProjCol workingCols[] = (BProjCol[])workingProj.getChildren(BProjCol.class);
      int flags;

      for (int ii=0; ii<workingCols.length; ii++)
      {
        flags =proj.getFlags(workingCols[ii].getPropertyInParent());
        // Each working column is copied in under a slot name made from its alias:
        // TextUtil.fromFriendly, then SlotPath.escape.
        proj.add(SlotPath.escape(TextUtil.fromFriendly(workingCols[ii].getAlias())), workingCols[ii].newCopy(true),flags);
      }

      // hidden default columns and columns for joins
      QueryUtil.addHiddenColumns(tmpQ);

      // handle persistence with options
      HxOptionsManager optionsMgr = new HxOptionsManager(op);
      BQueryTableOptions options = (BQueryTableOptions)optionsMgr.load(BQueryTableOptions.TYPE);

        // A rebuilt projection equal to the default clears both stored projections and returns
        // early. The superuser question is never shown in that case.
        if (QueryUtil.isDefaultProjection(tmpQ))
        {
          // remove options projection
          options.removeProjection(tmpQ);
          // remove query projection
          if (query.get("projection") != null)
            query.remove("projection");
          optionsMgr.save(options);
          return;
        }
      
      // On the first request the dialog opens and the method returns. On the submitted request,
      // "yes" clears the flag, so the projection is written onto the query itself. "no" keeps the
      // flag, so it goes to the options.
      if (BHxQueryTableConfig.getSaveToOptions(op) && op.getUser().getPermissions().isSuperUser())
      {
        // ask whether to save the columns for all users
        if (!dlg.isSubmit(op))
        {
          dlg.open(op);
          return;
        }  
        if (op.getFormValue("yes")!= null)
        {
          BHxQueryTableConfig.setSaveToOptions(false, op);
        }
      }
      
      BProjectionColumn columns[] = (BProjectionColumn[])proj.getChildren(BProjectionColumn.class);

      // With the flag set, the projection is stored in the options, or removed from them when no
      // columns remain. Otherwise the options entry is removed and a copy of the projection is
      // selected into the query, then the columns are reordered.
      if (BHxQueryTableConfig.getSaveToOptions(op))
      {
        if (columns.length > 0)
          options.setProjection(tmpQ,proj,op);
        else
          options.removeProjection(tmpQ);
      }
      else
      {
        options.removeProjection(query);    
        query.select((BProjection)proj.newCopy(true));
        QueryUtil.reorderColumns(query);
      }
          
      optionsMgr.save(options);      
    }
    
    public boolean readonlyEnablePolicy(HxOp op) { return true; }
    /**
     * SaveDialog is an inner class of the view, so it is created through table.new, with this
     * command as its submit target.
     */
    public Save(BHxView view) { super(view); dlg = table.new SaveDialog(getDisplayName(null),this);}
  } 
 
  
  static public class MoveUp extends SmartCommand
  {
    /**
     * Moves the single selected column before the nearest visible projection column above it. The
     * scan starts at index 1 because index 0 has nothing above it.
     */
    public String getName(HxOp op) { return "moveUp"; }
    public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.singleSelection; }
    public boolean readonlyEnablePolicy(HxOp op) { return true; }
    public MoveUp(BHxView view) { super(view); }

    public void handle(HxOp op)
      throws Exception
    {
      SaveCommand.setModified(op);
      HtmlWriter html = op.getHtmlWriter(); 
      BProjection proj = ((BQuery)op.getRequest().getSession().getAttribute("working")).getProjection();

      // get the name of the slot
      String list[] = getSelectionList(op);

      Array properties = new Array(proj.getDynamicPropertiesArray());
     
      // Example with properties [a, h hidden, b] and b selected at index 2: jj=1 is hidden and
      // skipped, jj=0 matches, and the swap gives [b, h, a]. Positions are exchanged, not shifted.
      // If no visible column exists above, nothing is reordered or written.
      for (int ii=1; ii<properties.size(); ii++)
      {
        if (!((Property)properties.get(ii)).getName().equals(list[0]))
          continue;
          
        // find the previous visible projection column
        for (int jj=ii-1; jj >= 0; jj--)
        {
          Property other = (Property)properties.get(jj);
          if (proj.get(other) instanceof BProjectionColumn && 
              !(Flags.isHidden(proj,other)))
          {
          
            // make the swap
            properties.swap(ii,jj);
      
            // js code to update the columns
            html.w("var elem = $('").w(list[0]).w("');");
            html.w("var otherElem = $('").w(other.getName()).w("');");
            html.w("var parent = elem.parentNode;");
            html.w("parent.insertBefore(elem, otherElem);");
                     
            // trim yields a Property array of exact size, which reorder then applies to the
            // projection.
            Property prop[] = (Property[])properties.trim();
            // use these properties to rebuild the projection
            proj.reorder(prop);
         
            BHxQueryTableConfig.setSaveToOptions(true, op);
            return;
         
          }
            
        }  
             
      }
    }
  
  }
  
  static public class MoveDown extends SmartCommand
  {

    /**
     * Mirror of MoveUp. It stops before the last index and searches forward for the next visible
     * projection column. The script inserts that other row before the selected one.
     */
    public String getName(HxOp op) { return "moveDown"; }
    public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.singleSelection; }
    public boolean readonlyEnablePolicy(HxOp op) { return true; }
    public MoveDown(BHxView view) { super(view); }

    public void handle(HxOp op)
      throws Exception
    {
      SaveCommand.setModified(op);
      
      HtmlWriter html = op.getHtmlWriter();
      BProjection proj = ((BQuery)op.getRequest().getSession().getAttribute("working")).getProjection();

      // get the name of the slot
      String list[] = getSelectionList(op);
 
      Array properties = new Array(proj.getDynamicPropertiesArray());
      
      for (int ii=0; ii < properties.size()-1; ii++)
      {
        if (!((Property)properties.get(ii)).getName().equals(list[0]))
          continue;
          
        // find the next visible projection column
        for (int jj=ii+1; jj < properties.size(); jj++)
        {
          Property other = (Property)properties.get(jj);
          if (proj.get(other) instanceof BProjectionColumn &&
             !(Flags.isHidden(proj,other)))
          {
          
            // As in MoveUp, the two positions are exchanged, so any hidden properties between them
            // keep their places.
            properties.swap(ii,jj);
           
            // js code to update the columns
            html.w("var elem = $('").w(list[0]).w("');");
            html.w("var otherElem = $('").w(other.getName()).w("');");
            html.w("var parent = elem.parentNode;");
            html.w("parent.insertBefore(otherElem, elem);");
            Property prop[] = (Property[])properties.trim();
            proj.reorder(prop);
      
            BHxQueryTableConfig.setSaveToOptions(true, op);
            return;
          }
        }
      }
    }
  }
  
  
  /**
   * Save Dialog
   */  
  
  public class SaveDialog extends DynamicDialog
  {    
    final BHxQueryColumnTable table = BHxQueryColumnTable.this;
   
    /**
     * Writes only the question text, escaped. The answer comes back as the "yes" or "no" submit.
     */
    protected void writeContent(HxOp op)
      throws Exception
    {
      op.getHtmlWriter().safe(lex.getText("saveColumnsForAllUsersQuestion"));
    }
    
    public Command[] getCommands() 
    { 
      // Two submit commands named "yes" and "no". Save only tests whether the "yes" form value is
      // present.
      return new Command[] { makeSubmitCommand("yes", LexiconText.make(Sys.getModuleForClass(BHxQueryColumnTable.class), "yes")) ,makeSubmitCommand("no", LexiconText.make(Sys.getModuleForClass(BHxQueryColumnTable.class), "no")) };
    }
    
    SaveDialog(String title, Command command) 
    { 
      super(title, command); 
    }
  }
  
  
}
