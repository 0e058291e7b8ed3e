/*
 * Drives the query table's web view the way the web host does, against a fresh TestStation for
 * each test. page() builds a top op with no form and has the view write the whole page, while
 * post() turns name/value pairs into a form and has the view process it. Every op in a test shares
 * the same session and current user, so what one post changes, such as the sort direction or the
 * filter set, shows in later posts and page loads of that test. Tests then pull row ids, cell
 * classes, header names and button ids out of the written HTML with regular expressions.
 */
package com.tridium.queryTable.hx;

import static org.junit.Assert.*;

import com.tridium.queryTable.QueryUtil;
import com.tridium.queryTable.rows.BPoint;
import com.tridium.queryTable.rows.BReading;
import com.tridium.queryTable.rows.TestStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.agent.AgentFilter;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.user.BUser;
import javax.baja.util.BTypeSpec;

import org.junit.Test;

/**
 * The query table's web page and its commands (J14-J23), run as the web host runs them: a page
 * load of the table's default web view, then posts that fire its commands.
 */
public class WebTableTest
{
  /**
   * Every top op is made on this ord; the redirects asserted below start with "/ord?", then its
   * station part, then a slot path.
   */
  static final BOrd ORD = BOrd.make("station:|slot:/table");
  /**
   * A post that names a command under EVENT fires it; naming the same command under DIALOG as well
   * submits that command's dialog instead of opening it. The delete test shows this: without
   * DIALOG only the question comes back.
   */
  static final String EVENT = HxOp.EVENT;
  static final String DIALOG = HxOp.DIALOG;
  /**
   * Row ids in the written HTML are these slot paths of the station's three points.
   */
  static final String P1 = "slot:/folder/p1", P2 = "slot:/folder/p2", P3 = "slot:/folder/p3";
  /**
   * Static, so it keeps counting across test instances; each instance takes at least one number
   * for its default user.
   */
  static int users;

  /**
   * JUnit builds a new instance for each test, so each test starts from three untouched points;
   * building the station also makes it the current station.
   */
  final TestStation station = new TestStation();
  final HxOp.Session session = new HxOp.Session();
  /**
   * The table's default BHxView agent, the view the web host would show for the table. It relies
   * on station being set above it, because fields initialise in declaration order.
   */
  final BHxView view = (BHxView)station.table.getAgents().filter(AgentFilter.is(BHxView.TYPE)).getDefault().getInstance();
  /**
   * Tests that need other permissions replace this before their first page or post.
   */
  BUser user = newUser(BPermissions.superUser);

  /** Options are kept per user name for the whole run, so each test has its own users. */
  static BUser newUser(BPermissions permissions)
  {
    // Post-increment, so the first user is webTable0 and the next is webTable1.
    return new BUser("webTable" + users++, permissions);
  }

  static Map<String, String> form(String... pairs)
  {
    Map<String, String> f = new HashMap<>();
    // Pairs alternate name and value: form("sortBy", "1") gives {sortBy=1}. An odd count throws
    // ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its last value.
    for (int i = 0; i < pairs.length; i += 2) f.put(pairs[i], pairs[i + 1]);
    return f;
  }

  String page() throws Exception
  {
    // A null form makes this a page load rather than a post.
    HxOp op = HxOp.makeTop(station.table, ORD, null, session, user);
    view.write(op);
    return op.getHtmlWriter().toString();
  }

  HxOp post(String... pairs) throws Exception
  {
    HxOp op = HxOp.makeTop(station.table, ORD, form(pairs), session, user);
    // Fails the test at once if process returns false, so callers can read the op's output and
    // redirect directly.
    assertTrue(view.process(op));
    return op;
  }

  static String out(HxOp op)
  {
    // For a post this is the fragment the view answered with, such as a script call, a dialog or a
    // fresh tbody, not a full page.
    return op.getHtmlWriter().toString();
  }

  static List<String> all(String regex, String html)
  {
    List<String> r = new ArrayList<>();
    // Returns capture group 1 of each match, in document order; returns an empty list when nothing
    // matches.
    for (Matcher m = Pattern.compile(regex).matcher(html); m.find(); ) r.add(m.group(1));
    return r;
  }

  /** The ids of the table rows written, in order. */
  static String rows(String html)
  {
    // Returned as a list's toString, "[a, b]", so tests compare it with a built string.
    return all("<tr id='([^']*)' class='smartTable-row'", html).toString();
  }

  /** The class of each cell of one row. */
  static List<String> cellClasses(String html, String rowId)
  {
    // The lazy (.*?) stops at that row's first </tr>, so only the row's own cells are read; get(0)
    // throws when no row has that id.
    String row = all("<tr id='" + rowId + "'[^>]*>(.*?)</tr>", html).get(0);
    return all("<td class='([^']*)'", row);
  }

  String note(String point)
  {
    return station.point(point).get(BPoint.note).toString();
  }

////////////////////////////////////////////////////////////////
// J14 page
////////////////////////////////////////////////////////////////

  @Test
  public void pageShowsVisibleColumnsArrowsReadableRowsByStatusAndButtons() throws Exception
  {
    // A user with every permission but denied p3, so p3 must not be written at all.
    user = newUser(BPermissions.all);
    user.deny(station.point("p3"));
    String html = page();
    // Header cells carry a numeric id, and their texts are the visible column names in order,
    // which makes Out column index 1 in the sort test.
    assertEquals("[Display Name, Out, Path]", all("class='smartTable-fieldname' id='\\d+'[^>]*>([^<]*)", html).toString());
    // No sort has happened yet, so both arrows start hidden.
    assertTrue(html.contains("<span id='upArrow' style='display: none;'>"));
    assertTrue(html.contains("<span id='downArrow' style='display: none;'>"));
    assertEquals("[" + P1 + ", " + P2 + "]", rows(html));
    assertEquals("[smartTable-row1, smartTable-row1, smartTable-row1]", cellClasses(html, P1).toString());
    assertEquals("[smartTable-row1 row-fault, smartTable-row1 row-fault, smartTable-row1 row-fault]",
      cellClasses(html, P2).toString());
    // p2 is the point the station puts in fault; its out of 1 is written as 1.0.
    assertTrue(html.contains("<td class='smartTable-row1 row-fault'>P2</td><td class='smartTable-row1 row-fault'>1.0</td>"));
    assertEquals("[add, columns, filter, hyperlink, delete, export, batchEdit]",
      all("<button type='button' id='([^']*)'", html).toString());
  }

  @Test
  public void rowClassFollowsTheStatusPriority() throws Exception
  {
    // These pairs fix the priority: disabled beats fault, down beats alarm, and alarm beats stale
    // and overridden. Once alarm is cleared, stale beats overridden.
    station.point("p1").set(BPoint.status, BStatus.make(BStatus.FAULT | BStatus.DISABLED));
    station.point("p2").set(BPoint.status, BStatus.make(BStatus.ALARM | BStatus.STALE | BStatus.OVERRIDDEN));
    station.point("p3").set(BPoint.status, BStatus.make(BStatus.DOWN | BStatus.ALARM));
    String html = page();
    assertEquals("smartTable-row1 row-disabled", cellClasses(html, P1).get(0));
    assertEquals("smartTable-row1 row-alarm", cellClasses(html, P2).get(0));
    assertEquals("smartTable-row1 row-down", cellClasses(html, P3).get(0));
    station.point("p2").set(BPoint.status, BStatus.make(BStatus.STALE | BStatus.OVERRIDDEN));
    station.point("p3").set(BPoint.status, BStatus.make(BStatus.OVERRIDDEN));
    html = page();
    assertEquals("smartTable-row1 row-stale", cellClasses(html, P2).get(0));
    assertEquals("smartTable-row1 row-overridden", cellClasses(html, P3).get(0));
  }

////////////////////////////////////////////////////////////////
// J15 sort
////////////////////////////////////////////////////////////////

  @Test
  public void headerClickSortsAndASecondClickReversesTheDirection() throws Exception
  {
    // sortBy 1 is the Out column. The first click sorts ascending, so outs 1, 2, 3 give P2, P3,
    // P1, and the answer starts with a sort script call passing true before the new tbody.
    HxOp op = post(EVENT, "sortCommand", "sortBy", "1");
    assertTrue(out(op).startsWith("smartTable.sort('1','',true);<tbody id='records'"));
    assertEquals("[" + P2 + ", " + P3 + ", " + P1 + "]", rows(out(op)));

    // Clicking the same column again flips to descending (false), giving P1 (3), P3 (2), P2 (1).
    op = post(EVENT, "sortCommand", "sortBy", "1");
    assertTrue(out(op).startsWith("smartTable.sort('1','',false);<tbody id='records'"));
    assertEquals("[" + P1 + ", " + P3 + ", " + P2 + "]", rows(out(op)));

    // A later page load keeps the descending order and shows only the down arrow on the Out
    // header.
    String html = page();
    assertEquals("[" + P1 + ", " + P3 + ", " + P2 + "]", rows(html));
    assertTrue(html.contains(">Out <span id='upArrow' style='display: none;'><img src='module://smartTableHx/rc/moveUp.png'/>"
      + "</span><span id='downArrow'><img"));
  }

////////////////////////////////////////////////////////////////
// J16 hyperlink, J17 refresh, J22 export
////////////////////////////////////////////////////////////////

  @Test
  public void hyperlinkIsTheRowsDefaultActionAndRedirectsToItsComponent() throws Exception
  {
    // Double-clicking a row fires the hyperlink command.
    assertTrue(page().contains("<tbody id='records' ondblclick='hx.fireEvent(&quot;hyperlink&quot;);'>"));
    HxOp op = post(EVENT, "hyperlink", "selection", P2);
    // The redirect is "/ord?station:|" plus the selected row id, which is the row's slot path.
    assertEquals("/ord?station:|" + P2, op.getRequest().getRedirect());
  }

  @Test
  public void structRowsAreKeyedByTheirParentComponentAndOpenTheStruct() throws Exception
  {
    // Rows become the reading struct inside each point; each row id and path cell is the parent
    // point's path with /reading added.
    station.table.setQuery(QueryUtil.makeQuery(BReading.TYPE.getTypeSpec()));
    String html = page();
    assertEquals("[" + P1 + "/reading, " + P2 + "/reading, " + P3 + "/reading]", rows(html));
    assertTrue(html.contains(">/Folder/P1/Reading</td>"));
    HxOp op = post(EVENT, "hyperlink", "selection", P2 + "/reading");
    assertEquals("/ord?station:|" + P2 + "/reading", op.getRequest().getRedirect());
  }

  @Test
  public void refreshReloadsTheRowsFromTheStation() throws Exception
  {
    // The page is loaded first so that the refresh below works on rows that were read before the
    // station changed.
    page();
    station.folder.add("p4", new BPoint(7, BStatus.make(BStatus.FAULT)));
    station.folder.remove("p1");
    String reloaded = out(post(EVENT, "refresh"));
    // Refresh answers only a new tbody. It lists p2, p3 and the new p4, whose out of 7 shows as
    // 7.0 with the fault class.
    assertTrue(reloaded.startsWith("<tbody id='records'"));
    assertEquals("[" + P2 + ", " + P3 + ", slot:/folder/p4]", rows(reloaded));
    assertTrue(reloaded.contains("<td class='smartTable-row1 row-fault'>7.0</td>"));
  }

  @Test
  public void exportHandsOverTheReadableFilteredRowsInTheirSortOrder() throws Exception
  {
    // q4 is a fourth readable point, while p2 is made unreadable.
    station.folder.add("q4", new BPoint(0, BStatus.DEFAULT));
    user.deny(station.point("p2"));
    // The filter keeps display names matching P, and the sort orders by Out ascending; both are
    // kept across the posts that follow.
    post(EVENT, "filter", DIALOG, "filter", "filter.displayName.pattern", "P");
    post(EVENT, "sortCommand", "sortBy", "1");
    List<String> names = new ArrayList<>();
    // Export lines are comma-separated, with a header line first, so the first field of each line
    // is a display name. Q4 drops out through the filter and P2 through the permission, and P3 (2)
    // comes before P1 (3).
    for (String line : out(post(EVENT, "export")).split("\n")) names.add(line.split(",")[0]);
    assertEquals("[Display Name, P3, P1]", names.toString());
  }

////////////////////////////////////////////////////////////////
// J18 delete
////////////////////////////////////////////////////////////////

  @Test
  public void deleteAsksFirstThenRemovesTheSelectedComponents() throws Exception
  {
    // The selection is a comma-separated list of row ids. Without DIALOG the command only answers
    // the confirmation dialog, so p1 is still there.
    String ask = out(post(EVENT, "delete", "selection", P1 + "," + P3));
    assertTrue(ask.startsWith("<div class='hx-dialog' id='delete.dialog'>"));
    assertTrue(ask.contains("Are you sure?"));
    assertNotNull(station.folder.get("p1"));

    // Confirming removes both points, and the answer is the reloaded tbody with P2 alone.
    HxOp op = post(EVENT, "delete", DIALOG, "delete", "selection", P1 + "," + P3);
    assertNull(station.folder.get("p1"));
    assertNull(station.folder.get("p3"));
    assertEquals("[" + P2 + "]", rows(out(op)));
  }

  @Test
  public void deleteRefusesFrozenAndNotAdminWritableComponents() throws Exception
  {
    try
    {
      // The table's own query slot is frozen, so the view throws IllegalStateException with this
      // message.
      post(EVENT, "delete", DIALOG, "delete", "selection", "slot:/table/query");
      fail();
    }
    catch (IllegalStateException e)
    {
      assertEquals("Cannot Delete Frozen Property", e.getMessage());
    }
    // Operator read and write plus admin read, but no admin write, and deleting p1 is refused for
    // this user.
    user = newUser(BPermissions.make(BPermissions.OPERATOR_READ | BPermissions.OPERATOR_WRITE | BPermissions.ADMIN_READ));
    try
    {
      post(EVENT, "delete", DIALOG, "delete", "selection", P1);
      fail();
    }
    catch (IllegalStateException e)
    {
      assertEquals("Cannot Delete Readonly Property", e.getMessage());
    }
    // Neither refusal removed anything.
    assertNotNull(station.folder.get("p1"));
  }

////////////////////////////////////////////////////////////////
// J19 add
////////////////////////////////////////////////////////////////

  /** Follows the add command's redirect to the add page: the page load, then a post on it. */
  HxOp addPage(String... pairs) throws Exception
  {
    // The add command answers with a redirect to the add page view on the table, not with markup.
    String url = post(EVENT, "add").getRequest().getRedirect();
    assertEquals("/ord?station:|slot:/table|view:queryTable:HxAddQueryTableView", url);
    // The ord is the redirect without its "/ord?" prefix, and the view's type spec is the text
    // after the five characters of "view:", here queryTable:HxAddQueryTableView.
    BOrd ord = BOrd.make(url.substring("/ord?".length()));
    BHxView page = (BHxView)BTypeSpec.make(url.substring(url.indexOf("view:") + 5)).getInstance();
    HxOp op = HxOp.makeTop(station.table, ord, pairs.length == 0 ? null : form(pairs), session, user);
    // With no pairs the add page is loaded; with pairs it is posted to, as the web host would.
    if (pairs.length == 0) page.write(op);
    else assertTrue(page.process(op));
    return op;
  }

  @Test
  public void addPageSavesANewRowUnderTheQueryBaseAndRedirectsToIt() throws Exception
  {
    station.table.getQuery().add("base", BOrd.make("slot:/folder"));
    String html = out(addPage());
    assertTrue(html.contains("<div class='smartTable-title'>Add New Point</div>"));
    // Each editable property posts its value as parent.add.<property>.value.
    assertTrue(html.contains("<input type='text' name='parent.add.note.value' id='parent.add.note.value' value=''/>"));
    assertTrue(html.contains("<select name='parent.add.enabled.value'"));

    // Text values are converted to each property's type: "4.5" becomes a double and "false" a
    // boolean.
    HxOp op = addPage(EVENT, "save", "parent.add.note.value", "new one", "parent.add.enabled.value", "false",
      "parent.add.out.value", "4.5");
    // The new component is named Point in the query's base folder, and the page redirects to it.
    assertEquals("/ord?station:|slot:/folder/Point", op.getRequest().getRedirect());
    BPoint added = (BPoint)station.folder.get("Point");
    assertEquals(BDouble.make(4.5), added.get(BPoint.out));
    assertEquals("new one", added.get(BPoint.note).toString());
    assertEquals(BBoolean.FALSE, added.get(BPoint.enabled));
  }

  @Test
  public void addFailureOpensAnErrorDialogAndLeavesTheSavePending() throws Exception
  {
    // A base that does not exist in the station makes the save fail.
    station.table.getQuery().add("base", BOrd.make("slot:/gone"));
    HxOp op = addPage(EVENT, "save", "parent.add.note.value", "x");
    // On failure there is no redirect; the answer calls save.pending() and then opens the Cannot
    // Save dialog.
    assertNull(op.getRequest().getRedirect());
    assertTrue(out(op).startsWith("save.pending();<div class='hx-dialog' id='save.dialog'>"
      + "<div class='hx-dialog-title'>Cannot Save</div>"));
    // The folder still holds only p1, p2 and p3, so nothing was added.
    assertEquals(3, station.folder.getDynamicPropertiesArray().length);
  }

////////////////////////////////////////////////////////////////
// J20 filter
////////////////////////////////////////////////////////////////

  @Test
  public void filterDialogStoresTheFilterSetAndSwapsTheIconOnlyWhenActivityChanges() throws Exception
  {
    // Without DIALOG the filter command opens its dialog, with one pattern field per visible
    // column.
    String dialog = out(post(EVENT, "filter"));
    assertTrue(dialog.startsWith("<div class='hx-dialog' id='filter.dialog'>"));
    assertEquals("[filter.displayName.pattern, filter.out.pattern, filter.path.pattern]",
      all("<input type='text' name='([^']*)'", dialog).toString());

    // Going from no filter to an active one swaps in the highlighted icon before the new tbody.
    HxOp op = post(EVENT, "filter", DIALOG, "filter", "filter.displayName.pattern", "P");
    assertTrue(out(op).startsWith("hx.updateImage('filter','module://smartTableHx/rc/filterHighlighted.png');<tbody"));
    // Changing a pattern that is already active answers only the tbody, with no icon swap; "3"
    // leaves just P3.
    op = post(EVENT, "filter", DIALOG, "filter", "filter.displayName.pattern", "3");
    assertTrue(out(op).startsWith("<tbody id='records'"));
    assertEquals("[" + P3 + "]", rows(out(op)));

    // A page load keeps both the filtered rows and the highlighted icon, and reopening the dialog
    // shows the stored pattern.
    String html = page();
    assertEquals("[" + P3 + "]", rows(html));
    assertTrue(html.contains("<img src='module://smartTableHx/rc/filterHighlighted.png'/>Filter"));
    assertTrue(out(post(EVENT, "filter")).contains("name='filter.displayName.pattern' id='filter.displayName.pattern' value='3'"));

    // An empty pattern turns the filter off again: the plain icon comes back and all three rows
    // return.
    op = post(EVENT, "filter", DIALOG, "filter", "filter.displayName.pattern", "");
    assertTrue(out(op).startsWith("hx.updateImage('filter','module://smartTableHx/rc/filter.png');<tbody"));
    assertEquals("[" + P1 + ", " + P2 + ", " + P3 + "]", rows(out(op)));
  }

////////////////////////////////////////////////////////////////
// J21 columns
////////////////////////////////////////////////////////////////

  @Test
  public void columnsOpensADialogHoldingTheColumnConfiguration() throws Exception
  {
    // The page is nested under an op named qt, so the event is scoped as qt.columns and the view
    // processes the child op; its output lands in the top op's writer.
    HxOp top = HxOp.makeTop(station.table, ORD, form(EVENT, "qt.columns"), session, user);
    assertTrue(view.process(top.make("qt", station.table, null)));
    String dialog = out(top);
    assertNull(top.getRequest().getRedirect());
    // When nested, the command opens a dialog scoped qt.columns.dialog instead of redirecting.
    assertTrue(dialog.startsWith("<div class='hx-dialog' id='qt.columns.dialog'>"));
    // The ids of the rows between the column table's records tbody and its closing tag are the
    // configured column names.
    assertEquals("[displayName, out, path]",
      all("<tr id='([^']*)' class='smartTable-row'", dialog.substring(dialog.indexOf("id='qt.columns.setColumns.records'"),
        dialog.indexOf("</tbody>"))).toString());
  }

  @Test
  public void columnsOnATopLevelPageRedirectsToTheDesktopColumnView() throws Exception
  {
    // On a top-level page the same command redirects to the desktop column view and writes no
    // dialog.
    HxOp op = post(EVENT, "columns");
    assertEquals("/ord?station:|slot:/table|view:queryTable:WbQueryConfig", op.getRequest().getRedirect());
    assertFalse(out(op).contains("hx-dialog"));
  }

////////////////////////////////////////////////////////////////
// J23 batch edit
////////////////////////////////////////////////////////////////

  @Test
  public void batchEditSavesOnlyTheCheckedPropertiesOntoEachSelectedRow() throws Exception
  {
    String dialog = out(post(EVENT, "batchEdit", "selection", P1 + "," + P3));
    assertTrue(dialog.startsWith("<div class='hx-dialog' id='batchEdit.dialog'>"));
    // Two ids were selected, so the dialog counts two records; each editable property has an
    // enable checkbox.
    assertTrue(dialog.contains("Apply to the 2 selected records"));
    assertEquals("[parent.add.out.rowEnabled, parent.add.note.rowEnabled, parent.add.enabled.rowEnabled]",
      all("<input type='checkbox' name='([^']*)'", dialog).toString());

    // Only note and out are checked, so enabled stays TRUE on both rows even though "false" was
    // posted, and p2, which is not selected, keeps its empty note.
    HxOp op = post(EVENT, "batchEdit", DIALOG, "batchEdit", "selection", P1 + "," + P3, "applyTo", "selection",
      "parent.add.note.rowEnabled", "on", "parent.add.note.value", "edited", "parent.add.enabled.value", "false",
      "parent.add.out.rowEnabled", "on", "parent.add.out.value", "7.5");
    assertEquals("[edited, , edited]", "[" + note("p1") + ", " + note("p2") + ", " + note("p3") + "]");
    assertEquals(BDouble.make(7.5), station.point("p3").get(BPoint.out));
    assertEquals(BBoolean.TRUE, station.point("p1").get(BPoint.enabled));
    assertEquals(BBoolean.TRUE, station.point("p3").get(BPoint.enabled));
    assertTrue(out(op).startsWith("<tbody id='records'"));
  }

  @Test
  public void batchEditOnAllRecordsTakesTheRowsOfTheFilterNotTheSelection() throws Exception
  {
    // The filter on "2" leaves P2 as the table's only row.
    post(EVENT, "filter", DIALOG, "filter", "filter.displayName.pattern", "2");
    // on a page nested under op "qt", the radio button posts its scoped value
    HxOp top = HxOp.makeTop(station.table, ORD, form(EVENT, "qt.batchEdit", DIALOG, "qt.batchEdit",
      "qt.selection", P1 + "," + P3, "qt.applyTo", "qt.all",
      "qt.parent.add.note.rowEnabled", "on", "qt.parent.add.note.value", "all",
      "qt.parent.add.enabled.rowEnabled", "on", "qt.parent.add.enabled.value", "false"), session, user);
    // With applyTo set to qt.all the edit goes to the filtered rows, so only p2 changes; p1 and p3
    // keep their note and enabled even though they were posted as the selection.
    assertTrue(view.process(top.make("qt", top)));
    assertEquals("[, all, ]", "[" + note("p1") + ", " + note("p2") + ", " + note("p3") + "]");
    assertEquals(BBoolean.FALSE, station.point("p2").get(BPoint.enabled));
    assertEquals(BBoolean.TRUE, station.point("p1").get(BPoint.enabled));
  }
}
