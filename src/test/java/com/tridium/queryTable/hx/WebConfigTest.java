/*
 * Drives the columns dialog of the web table view by building requests the way the web host sends
 * them. post puts form name and value pairs in a map, makes a top op on the station table with the
 * current session and user, processes it through BHxQueryTableView under the scope "qt", keeps any
 * redirect and returns what was written, whether HTML or script. fire and submit prefix each form
 * name and the event with "qt.columns."; submit also names the event as the dialog, so the
 * command's own dialog is answered. The dialog's working query lives in the session between calls,
 * so a test opens the dialog first and fires events after. options reads what a user has saved
 * through HxOptionsManager. The last tests call TableCommand through BHxAddQueryTableView.
 */
package com.tridium.queryTable.hx;

import static org.junit.Assert.*;

import com.tridium.query.BProjCol;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;
import com.tridium.queryTable.rows.BNote;
import com.tridium.queryTable.rows.BPoint;
import com.tridium.queryTable.rows.BReading;
import com.tridium.queryTable.rows.TestStation;
import com.tridium.queryTable.ui.BQueryTableOptions;
import com.tridium.smartTableHx.HxOptionsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.query.BProjection;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.security.BPermissions;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BObject;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.user.BUser;
import javax.baja.util.BTypeSpec;

import org.junit.Test;

/**
 * The columns dialog of the web table view (BHxQueryTableConfig), its events and commands, and
 * TableCommand, fired by requests as the web host sends them.
 */
public class WebConfigTest
{
  /**
   * The scope of the columns dialog inside the view's "qt" scope. Every form name, event and row
   * id below carries this prefix.
   */
  static final String C = "qt.columns.";
  /**
   * Static so that it survives JUnit's new instance for each test. It gives each test's users
   * names no earlier test used, so saved options cannot leak between tests.
   */
  static int users;

  final TestStation station = new TestStation();
  /**
   * The super user is asked whether to save for all users and can reset the stored query. The
   * operator has all permissions but is not a super user, so only its own options change.
   */
  final BUser admin = new BUser("webConfigAdmin" + ++users, BPermissions.superUser);
  final BUser operator = new BUser("webConfigOperator" + users, BPermissions.all);
  /**
   * Not final, so a test can start a fresh session when it switches users.
   */
  HxOp.Session session = new HxOp.Session();
  String redirect;

  /** Posts the form values (name, value, ...) to the table's web view at path "qt". */
  String post(BUser user, String... form) throws Exception
  {
    Map<String, String> values = new HashMap<>();
    // Reads the varargs as name and value pairs, so form must hold an even count.
    for (int i = 0; i < form.length; i += 2) values.put(form[i], form[i + 1]);
    // The ord names the view explicitly, so the redirect to the table page can be checked against
    // it.
    HxOp top = HxOp.makeTop(station.table, BOrd.make("station:|slot:/table|view:queryTable:HxQueryTableView"), values, session, user);
    // process must return true, which means the scoped op handled the event.
    assertTrue(BHxQueryTableView.INSTANCE.process(top.make("qt", top)));
    redirect = top.getRequest().getRedirect();
    return top.getHtmlWriter().toString();
  }

  String open(BUser user) throws Exception
  {
    // The bare "qt.columns" event opens the dialog and puts a new working copy in the session.
    return post(user, HxOp.EVENT, "qt.columns");
  }

  /** Fires an event of the columns dialog; form names are scoped under the dialog too. */
  String fire(BUser user, String event, String... form) throws Exception
  {
    return send(user, event, false, form);
  }

  /** Submits the dialog of the command that event names. */
  String submit(BUser user, String event, String... form) throws Exception
  {
    return send(user, event, true, form);
  }

  String send(BUser user, String event, boolean dialog, String... form) throws Exception
  {
    List<String> all = new ArrayList<>();
    // Each name gets the dialog prefix, so "setColumns.selection" becomes
    // "qt.columns.setColumns.selection".
    for (int i = 0; i < form.length; i += 2) all.addAll(Arrays.asList(C + form[i], form[i + 1]));
    all.addAll(Arrays.asList(HxOp.EVENT, C + event));
    // HxOp.DIALOG repeats the event name, which marks the post as the answer to that command's
    // dialog, not as its first call.
    if (dialog) all.addAll(Arrays.asList(HxOp.DIALOG, C + event));
    return post(user, all.toArray(new String[0]));
  }

  BQuery working()
  {
    // The working query the dialog keeps in the session under "working".
    return (BQuery)session.getAttribute("working");
  }

  /** The projection stored in the user's options for the table's query. */
  BProjection options(BUser user)
  {
    // This op needs no ord, form or session; it only carries the user for the options manager.
    HxOp op = HxOp.makeTop(station.table, null, null, null, user);
    return ((BQueryTableOptions)new HxOptionsManager(op).load(BQueryTableOptions.TYPE)).getProjection(station.table.getQuery(), op);
  }

  /** The visible columns of a projection, in order, or null. */
  static String columns(BProjection p)
  {
    // null means the user has no stored projection.
    if (p == null) return null;
    List<String> names = new ArrayList<>();
    // Only dynamic properties without the HIDDEN flag are kept, in projection order.
    for (Property c : p.getDynamicPropertiesArray())
      if (!Flags.isHidden(p, c)) names.add(c.getName());
    return String.join(" ", names);
  }

  /** The ids of the rows written into a table of the dialog, less the table's scope. */
  static List<String> rows(String html, String table)
  {
    // The rows of a dialog table sit in a tbody whose id is the scoped table name plus ".records".
    // The assert names the table when it is missing.
    int start = html.indexOf("<tbody id='" + C + table + ".records'");
    assertTrue(table, start >= 0);
    List<String> ids = new ArrayList<>();
    for (String id : WebTableTest.all("<tr id='([^']*)'", html.substring(start, html.indexOf("</tbody>", start))))
      ids.add(id.replace(C + table + ".", ""));
    return ids;
  }

  /** The options of a drop-down of the row type editor. */
  static String select(String html, String name)
  {
    // Takes the markup from the select's start tag to its closing tag, so the options of other
    // selects are not searched.
    String s = html.substring(html.indexOf("<select name='" + C + "rowType." + name + ".value'"));
    return s.substring(0, s.indexOf("</select>"));
  }

  static String ordinal(String html, String name, String label)
  {
    // The option value is a number, not the label. It is what rowTypeChanged expects as the form
    // value.
    Matcher m = Pattern.compile("<option value='(\\d+)'[^>]*>" + label + "</option>").matcher(select(html, name));
    assertTrue(label, m.find());
    return m.group(1);
  }

////////////////////////////////////////////////////////////////
// J21, J24 the configuration page and its events
////////////////////////////////////////////////////////////////

  @Test
  public void columnsDialogWritesTheConfigPageOfTheSessionsWorkingCopy() throws Exception
  {
    String page = open(operator);
    assertTrue(page.contains("<div class='hx-dialog' id='qt.columns.dialog'>"));
    // The dialog works on its own copy, so changes stay out of the stored query until saved.
    assertNotSame(station.table.getQuery(), working());
    assertEquals("displayName out path", columns(working().getProjection()));
    // Only visible columns become rows; the hidden status and slotPath do not appear.
    assertEquals(Arrays.asList("displayName", "out", "path"), rows(page, "setColumns"));
    assertTrue(select(page, "module").contains("selected>rows</option>"));
    assertTrue(select(page, "type").contains("selected>Point</option>"));
    // The from table lists the row type and "columns"; the property tables stay empty until a from
    // is chosen.
    assertEquals(Arrays.asList("rows:Point", "columns"), rows(page, "from"));
    assertEquals(Arrays.asList(), rows(page, "property"));
    assertEquals(Arrays.asList(), rows(page, "linkedProperty"));
  }

  @Test
  public void aReadonlyExtentLocksTheRowTypeEditor() throws Exception
  {
    BQuery q = station.table.getQuery();
    // A read-only extent flag disables both drop-downs, even for a super user.
    q.setFlags(q.getProperty("extent"), Flags.READONLY);
    String page = open(admin);
    assertTrue(select(page, "module").contains(" disabled>"));
    assertTrue(select(page, "type").contains(" disabled>"));
  }

  @Test
  public void choosingAFromThenAPropertyFillsTheNextTable() throws Exception
  {
    open(admin);
    String r = fire(admin, "fromChanged", "from.selection", "rows:Point");
    // Property row ids are the type spec, the slot name and the alias joined by "!".
    assertTrue(rows(r, "property").containsAll(Arrays.asList("baja:Double!out!Out", "rows:Reading!reading!Reading")));
    assertEquals(Arrays.asList(), rows(r, "linkedProperty"));
    r = fire(admin, "propertyChanged", "property.selection", C + "property.rows:Reading!reading!Reading");
    // Choosing a property lists that property type's own slots as linked properties, timestamp
    // first and value second.
    assertEquals(Arrays.asList("baja:AbsTime!timestamp!Timestamp", "baja:Double!value!Value"), rows(r, "linkedProperty"));

    // another from lists its own properties and drops the chosen property
    r = fire(admin, "fromChanged", "from.selection", "columns");
    // Switching the from replaces the property list and clears the linked properties chosen
    // before.
    assertTrue(rows(r, "property").contains("baja:String!slotPath!Slot Path"));
    assertEquals(Arrays.asList(), rows(r, "linkedProperty"));
  }

  @Test
  public void changingTheRowTypeEmptiesThePropertyTablesOfTheOldType() throws Exception
  {
    String page = open(admin);
    fire(admin, "fromChanged", "from.selection", "rows:Point");
    fire(admin, "propertyChanged", "property.selection", C + "property.rows:Reading!reading!Reading");
    // The ordinals come from the page written by open; the row type becomes Note.
    String r = fire(admin, "rowTypeChanged", "rowType.module.value", ordinal(page, "module", "rows"), "rowType.type.value", ordinal(page, "type", "Note"));
    // A new row type resets the from table to its own type and empties both property tables.
    assertEquals(Arrays.asList("rows:Note", "columns"), rows(r, "from"));
    assertEquals(Arrays.asList(), rows(r, "property"));
    assertEquals(Arrays.asList(), rows(r, "linkedProperty"));
  }

  @Test
  public void addColumnAddsTheSelectedPropertyAndWritesItsRow() throws Exception
  {
    open(operator);
    String r = fire(operator, "addColumn", "property.selection", C + "property.baja:String!note!Note");
    // The response is script that inserts the new row with its id and writes the alias into a
    // cell.
    assertTrue(r.contains("row.id='note';"));
    assertTrue(r.contains("cell.innerHTML=\"Note\";"));
    // a hidden column is shown again
    assertTrue(fire(operator, "addColumn", "property.selection", C + "property.baja:Status!status!Status").contains("row.id='status';"));
    // Status keeps its earlier place in the projection, ahead of the appended note, so it is
    // listed before note.
    assertEquals("displayName out path status note", columns(working().getProjection()));

    // a shown column, or a linked property without its property, adds nothing
    assertFalse(fire(operator, "addColumn", "property.selection", C + "property.baja:String!note!Note").contains("insertRow"));
    // A linked property without its property selected adds no column.
    assertFalse(fire(operator, "addColumn", "linkedProperty.selection", C + "linkedProperty.baja:Double!value!Value").contains("insertRow"));
    assertEquals("displayName out path status note", columns(working().getProjection()));
  }

  @Test
  public void aLinkedColumnShowsTheLinkedSlotOfEachRowsPropertyOnTheTablePage() throws Exception
  {
    // Gives the three points' reading values 2.0, 4.0 and 6.0.
    for (int i = 1; i <= 3; i++)
      ((BReading)station.point("p" + i).get(BPoint.reading)).set(BReading.value, BDouble.make(2 * i));
    open(operator);
    String property = C + "property.rows:Reading!reading!Reading";
    String r = fire(operator, "propertyChanged", "property.selection", property);
    // Index 1 of the linked list is value (see the order checked above). Sending both selections
    // adds a column named value.
    r = fire(operator, "addColumn", "property.selection", property, "linkedProperty.selection", C + "linkedProperty." + rows(r, "linkedProperty").get(1));
    assertTrue(r.contains("row.id='value';"));
    // An operator's save goes straight to its options without a prompt, so the table page below
    // picks up the new column.
    fire(operator, "setColumns.save");
    HxOp op = HxOp.makeTop(station.table, BOrd.make("station:|slot:/table"), null, session, operator);
    BHxQueryTableView.INSTANCE.write(op);
    // The new column is the last cell of each row, so the values come out in point order.
    assertEquals(Arrays.asList("2.0", "4.0", "6.0"), WebTableTest.all("<td class='[^']*'>([^<]*)</td></tr>", op.getHtmlWriter().toString()));
  }

  @Test
  public void defaultColumnsResetTheStoredQueryForASuperUserAndOnlyTheOwnViewForOthers() throws Exception
  {
    BQuery stored = station.table.getQuery();
    // The stored query now differs from the row type's default, which shows that resetting goes
    // back to the stored columns.
    stored.getProjection().remove("path");
    open(operator);
    fire(operator, "setColumns.delete", "setColumns.selection", "out");
    fire(operator, "setColumns.save");
    // After the save the operator's options hold only displayName.
    assertEquals("displayName", columns(options(operator)));
    String r = fire(operator, "defaultColumns");
    assertTrue(r.contains("save.saved();"));
    assertEquals(Arrays.asList("displayName", "out"), rows(r, "setColumns"));
    // For an operator the reset drops its own options, and the dialog shows the stored query's
    // columns again.
    assertNull(options(operator));
    assertEquals("displayName out", columns(stored.getProjection()));

    // A fresh session, so the admin's dialog starts from its own working copy.
    session = new HxOp.Session();
    String page = open(admin);
    fire(admin, "rowTypeChanged", "rowType.module.value", ordinal(page, "module", "rows"), "rowType.type.value", ordinal(page, "type", "Note"));
    r = fire(admin, "defaultColumns");
    assertTrue(r.contains("save.saved();"));
    // For a super user the reset writes to the stored query: its projection is cleared and the row
    // type chosen in the dialog is kept.
    assertNull(stored.getProjection());
    assertEquals(BNote.TYPE.getTypeSpec(), QueryUtil.getRowType(stored));
    // The dialog then shows the note type's default columns.
    assertEquals(Arrays.asList("displayName", "text", "path"), rows(r, "setColumns"));
  }

////////////////////////////////////////////////////////////////
// J25 the column table's commands
////////////////////////////////////////////////////////////////

  @Test
  public void editDeleteAndMovesChangeTheWorkingCopyAndWriteTheirClientCalls() throws Exception
  {
    open(admin);
    // Editing without a submit only writes the edit dialog, filled with the current alias "Out".
    String r = fire(admin, "setColumns.edit", "setColumns.selection", "out");
    assertTrue(r.contains("id='qt.columns.setColumns.edit.dialog'"));
    assertTrue(r.contains("name='qt.columns.setColumns.displayName.value' id='qt.columns.setColumns.displayName.value' value='Out'"));
    // Submitting sets the alias on the working column, and the script rewrites the row's second
    // cell.
    r = submit(admin, "setColumns.edit", "setColumns.selection", "out", "setColumns.displayName.value", "Now");
    assertTrue(r.contains("var elem = $('out');elem.firstChild.nextSibling.innerHTML='Now';"));
    assertEquals("Now", ((BProjCol)working().getProjection().get("out")).getAlias());

    r = fire(admin, "setColumns.moveDown", "setColumns.selection", "displayName");
    // Moving displayName down swaps it with the row below, out, both in the working projection and
    // in the page.
    assertTrue(r.contains("var elem = $('displayName');var otherElem = $('out');var parent = elem.parentNode;parent.insertBefore(otherElem, elem);"));
    assertEquals("out displayName path", columns(working().getProjection()));
    r = fire(admin, "setColumns.moveUp", "setColumns.selection", "path");
    // Moving path up swaps it with displayName, which is now the row above it.
    assertTrue(r.contains("var elem = $('path');var otherElem = $('displayName');var parent = elem.parentNode;parent.insertBefore(elem, otherElem);"));
    assertEquals("out path displayName", columns(working().getProjection()));
    r = fire(admin, "setColumns.delete", "setColumns.selection", "out");
    assertTrue(r.contains("var elem = $('out');smartTable.remove(elem);"));
    assertEquals("path displayName", columns(working().getProjection()));

    // The table command sends the browser back to the table's own page.
    fire(admin, "setColumns.table");
    assertEquals("/ord?station:|slot:/table", redirect);
  }

  @Test
  public void movesStopAtTheEndsOfTheVisibleColumns() throws Exception
  {
    open(operator);
    // At either end of the visible columns a move changes nothing and only marks the dialog
    // modified.
    assertEquals("save.modified();", fire(operator, "setColumns.moveUp", "setColumns.selection", "displayName"));
    assertEquals("save.modified();", fire(operator, "setColumns.moveDown", "setColumns.selection", "path"));
    assertEquals("displayName out path", columns(working().getProjection()));
  }

  @Test
  public void saveStoresTheColumnsInTheOptionsOrInTheQueryAskingASuperUser() throws Exception
  {
    BQuery stored = station.table.getQuery();
    open(operator);
    fire(operator, "setColumns.delete", "setColumns.selection", "out");
    // An operator is never asked; the save lands in its options and the stored query keeps all
    // three columns.
    assertFalse(fire(operator, "setColumns.save").contains("for all users"));
    assertEquals("displayName path", columns(options(operator)));
    assertEquals("displayName out path", columns(stored.getProjection()));

    session = new HxOp.Session();
    open(admin);
    fire(admin, "setColumns.delete", "setColumns.selection", "out");
    // A super user is asked first, and nothing is stored until the question is answered.
    assertTrue(fire(admin, "setColumns.save").contains(">Save these columns for all users?<"));
    assertNull(options(admin));
    // Answering no saves into the admin's own options only.
    submit(admin, "setColumns.save", "setColumns.no", "true");
    assertEquals("displayName path", columns(options(admin)));
    assertEquals("displayName out path", columns(stored.getProjection()));
    // Answering yes writes to the stored query and removes the admin's own options.
    submit(admin, "setColumns.save", "setColumns.yes", "true");
    assertNull(options(admin));
    assertEquals("displayName path", columns(stored.getProjection()));
  }

  @Test
  public void savingTheDefaultColumnsRemovesTheStoredProjection() throws Exception
  {
    BQuery stored = station.table.getQuery();
    open(admin);
    fire(admin, "setColumns.moveDown", "setColumns.selection", "out");
    submit(admin, "setColumns.save", "setColumns.yes", "true");
    // The admin's non-default order is written to the stored query.
    assertEquals("displayName path out", columns(stored.getProjection()));
    fire(admin, "setColumns.moveUp", "setColumns.selection", "out");
    assertFalse(fire(admin, "setColumns.save").contains("for all users"));
    // Moving out back restores the default order. The save then asks nothing and clears the stored
    // projection.
    assertNull(stored.getProjection());

    open(operator);
    fire(operator, "setColumns.moveDown", "setColumns.selection", "out");
    fire(operator, "setColumns.save");
    // The operator's non-default order goes into its options.
    assertEquals("displayName path out", columns(options(operator)));
    fire(operator, "setColumns.moveUp", "setColumns.selection", "out");
    fire(operator, "setColumns.save");
    // Saving the default order removes the operator's stored projection.
    assertNull(options(operator));
  }

////////////////////////////////////////////////////////////////
// J26 the row type editor
////////////////////////////////////////////////////////////////

  @Test
  public void typeSpecEditorListsComplexTypesRefillsThemAndSavesModuleType() throws Exception
  {
    String page = open(operator);
    for (String m : new String[] { "baja", "bql", "queryTable", "rows" })
      assertTrue(m, select(page, "module").contains(">" + m + "</option>"));
    // The module list leaves out hx, which the type lists do not offer.
    assertFalse(select(page, "module").contains(">hx</option>"));
    assertTrue(select(page, "type").contains(">Reading</option>"));

    String rows = ordinal(page, "module", "rows"), reading = ordinal(page, "type", "Reading");
    String r = fire(operator, "rowTypeChanged", "rowType.module.value", rows, "rowType.type.value", reading);
    // The working query takes the chosen module and type as its new row type.
    assertEquals(BReading.TYPE.getTypeSpec(), QueryUtil.getRowType(working()));
    assertEquals(Arrays.asList("rows:Reading", "columns"), rows(r, "from"));
    // a type the module lacks falls back to its first type
    fire(operator, "rowTypeChanged", "rowType.module.value", ordinal(page, "module", "bql"), "rowType.type.value", reading);
    // The reading ordinal does not exist in bql, so the module's first type, FilterEntry, is used.
    assertEquals("bql:FilterEntry", QueryUtil.getRowType(working()).toString());

    // the type is read from the list that the page wrote, abstract types included
    station.table.setQuery(QueryUtil.makeQuery(BTypeSpec.make("baja:Query")));
    page = open(operator);
    fire(operator, "rowTypeChanged", "rowType.module.value", ordinal(page, "module", "baja"),
      "rowType.type.value", ordinal(page, "type", "Ordering"));
    // The ordinal is read against the page that open wrote for the baja:Query table, so the
    // abstract Ordering type can be chosen.
    assertEquals("baja:Ordering", QueryUtil.getRowType(working()).toString());
  }

  @Test
  public void aModuleChangeRefillsTheTypesWithItsComplexOnesAbstractOnesIncluded() throws Exception
  {
    String page = open(operator);
    String r = fire(operator, "rowType.moduleChange", "rowType.module.value", ordinal(page, "module", "baja"));
    // A module change rewrites the type drop-down by script: it clears the list, adds the module's
    // types starting at ordinal 0, and selects 0.
    assertTrue(r.startsWith("select.clearSelect('qt.columns.rowType.type.value');select.addToSelect('qt.columns.rowType.type.value','0','"));
    assertTrue(r.contains("hx.setFormValue('qt.columns.rowType.type.value','0');"));
    assertTrue(r.contains("'Component');"));
    assertTrue(r.contains("'Complex');"));
    // Component and Complex are listed but String is not.
    assertFalse(r.contains("'String');"));
  }

////////////////////////////////////////////////////////////////
// J27 TableCommand
////////////////////////////////////////////////////////////////

  /** Fires upTable on the add page's op whose target is the object; gives the redirect. */
  String upTable(BObject target) throws Exception
  {
    // The op's target is the object itself, with no ord, and it carries only the upTable event.
    HxOp op = HxOp.makeTop(target, BOrd.NULL, Map.of(HxOp.EVENT, "upTable"), session, operator);
    assertTrue(BHxAddQueryTableView.INSTANCE.process(op));
    return op.getRequest().getRedirect();
  }

  @Test
  public void upTableIsThePluralOfTheRowTypeAndGoesToItsQueryTable() throws Exception
  {
    HxOp op = HxOp.makeTop(station.table, BOrd.make("station:|slot:/table|view:queryTable:HxAddQueryTableView"), null, session, operator);
    BHxAddQueryTableView.INSTANCE.write(op);
    // The button shows the row type's name in plural form, so Point gives Points.
    assertTrue(op.getHtmlWriter().toString().contains(">Points</button>"));
    assertEquals("/ord?station:|slot:/table", upTable(station.table));
    // From the table or from one of its points, upTable leads to the same table page.
    assertEquals("/ord?station:|slot:/table", upTable(station.point("p1")));
  }

  @Test
  public void upTablePrefersTheExactRowTypeElseATableTheObjectFits() throws Exception
  {
    BQueryTable any = new BQueryTable();
    any.setQuery(QueryUtil.makeQuery(BComponent.TYPE.getTypeSpec()));
    station.root.add("any", any);
    station.folder.add("note", new BNote());
    // A point goes to the table whose row type is exactly Point, although the Component table
    // would fit it too.
    assertEquals("/ord?station:|slot:/table", upTable(station.point("p1")));
    // No table lists notes, so the note goes to the Component table, which its type fits.
    assertEquals("/ord?station:|slot:/any", upTable(station.folder.get("note")));

    BQuery statuses = new BQuery();
    statuses.from(new BSingleExtent(BStatus.TYPE.getTypeSpec()));
    HxOp op = HxOp.makeTop(statuses, BOrd.NULL, null, session, operator);
    // The command's label is the plural of the row type, so Status gives Statuses.
    assertEquals("Statuses", new TableCommand(BHxAddQueryTableView.INSTANCE).getDisplayName(op));
  }
}
