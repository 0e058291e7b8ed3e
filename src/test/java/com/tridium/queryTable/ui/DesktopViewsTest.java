/*
 * Tests the workbench table view, its column configuration view and the equal-width pane, all on a
 * fresh TestStation. A BWbShell set as the widget application records the ords that get opened.
 * Dialogs never wait for a person: each test sets a BDialog responder that edits the dialog
 * content and answers OK or CANCEL. The stored projection and filter set of the station's query
 * are removed before and after each test, and teardown also drops the responder and any recorded
 * errors.
 */
package com.tridium.queryTable.ui;

import static org.junit.Assert.*;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BStringFilter;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.rows.TestStation;
import com.tridium.workbench.bql.filter.BFilterSetEditor;
import com.tridium.workbench.util.CollectionTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.baja.query.BQuery;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DesktopViewsTest
{
  final TestStation station = new TestStation();
  final BWbShell shell = new BWbShell();
  final BQueryTableOptions options = BQueryTableOptions.make();

  @Before
  public void runApplication()
  {
    clearOptions();
    BWidget.setApplication(shell);
  }

  @After
  public void stopApplication()
  {
    clearOptions();
    BWidget.setApplication(null);
    // Dropping the responder and recorded errors keeps later tests, such as the one that checks
    // for no errors, from inheriting them.
    BDialog.setResponder(null);
    BDialog.clearErrors();
  }

  void clearOptions()
  {
    // Options are read and removed per query, so clearing this query's projection and filter set
    // resets what the views load.
    BQuery q = station.table.getQuery();
    options.removeProjection(q);
    options.removeFilterSet(q);
  }

  /** A table view in the shell, loaded on the station's query table. */
  BWbQueryTableView open() throws Exception
  {
    BWbQueryTableView view = new BWbQueryTableView();
    shell.add("view", view);
    view.loadValue(station.table, null);
    return view;
  }

  /** The first widget of that class in the tree, depth first. */
  static <T> T find(BWidget w, Class<T> c)
  {
    // Preorder: the widget itself is checked before its children, and null comes back when nothing
    // in the tree matches.
    if (c.isInstance(w)) return c.cast(w);
    for (BWidget kid : w.getChildWidgets())
    {
      T t = find(kid, c);
      if (t != null) return t;
    }
    return null;
  }

  /** The commands of the view's buttons, at its bottom. */
  static List<Command> buttons(BWbQueryTableView view)
  {
    List<Command> r = new ArrayList<>();
    // The buttons sit in the first BGridPane under the view's bottom slot, and each child is cast
    // to BButton.
    for (BWidget b : find((BWidget)view.main.get("bottom"), BGridPane.class).getChildWidgets())
      r.add(((BButton)b).getCommand());
    return r;
  }

  /** The model's column names, then each row's values. */
  static String shown(BWbQueryTableView view)
  {
    // Column names come first, then one list per row, so ALL reads as the header followed by each
    // point's cells.
    CollectionTableModel m = (CollectionTableModel)view.table.getModel();
    List<Object> r = new ArrayList<>();
    for (int c = 0; c < m.getColumnCount(); c++) r.add(m.getColumnName(c));
    for (int row = 0; row < m.getRowCount(); row++)
    {
      List<Object> cells = new ArrayList<>();
      for (int c = 0; c < m.getColumnCount(); c++) cells.add(m.getValueAt(row, c));
      r.add(cells);
    }
    return r.toString();
  }

  static BStringFilter nameFilter(BFilterSet set)
  {
    return (BStringFilter)((BFilterEntry)set.get("displayName")).getFilter();
  }

  static final String ALL = "[Display Name, Out, Path, [P1, 3.0, /Folder/P1], [P2, 1.0, /Folder/P2], [P3, 2.0, /Folder/P3]]";

////////////////////////////////////////////////////////////////
// J9 - J13
////////////////////////////////////////////////////////////////

  @Test
  public void equalPaneLaysItsChildrenOutSideBySideWithEqualWidths()
  {
    BEqualPane pane = new BEqualPane();
    pane.setGap(6);
    double[][] sizes = { { 30, 20 }, { 52, 12 }, { 41, 18 }, { 18, 5 } };
    for (int i = 0; i < sizes.length; ++i)
    {
      double[] size = sizes[i];
      pane.add("k" + i, new BWidget() { public void computePreferredSize() { setPreferredSize(size[0], size[1]); } });
    }
    pane.setBounds(0, 0, 230, 24);
    pane.relayout();
    // The preferred width is four times the widest child plus three gaps, 52*4 + 6*3 = 226; the
    // preferred height is the tallest child, 20.
    assertEquals(52*4 + 6*3, pane.getPreferredWidth(), 0);
    assertEquals(20, pane.getPreferredHeight(), 0);
    List<String> bounds = new ArrayList<>();
    for (BWidget k : pane.getChildWidgets())
      bounds.add(k.getX() + " " + k.getWidth() + " " + k.getHeight());
    // Laid out in 230, each child is (230 - 3*6) / 4 = 53 wide, placed at x 0, 59, 118 and 177,
    // and takes the full height of 24.
    assertEquals("[0.0 53.0 24.0, 59.0 53.0 24.0, 118.0 53.0 24.0, 177.0 53.0 24.0]", bounds.toString());
  }

  @Test
  public void tableViewShowsTheRowsOfTheVisibleColumnsAndItsButtons() throws Exception
  {
    BWbQueryTableView view = open();
    assertEquals(ALL, shown(view));
    List<String> labels = new ArrayList<>();
    for (Command c : buttons(view)) labels.add(c.getLabel());
    assertEquals("[Hyperlink, Filter]", labels.toString());
  }

  @Test
  public void hyperlinkByButtonAndByDoubleClickOpensTheSelectedRow() throws Exception
  {
    BWbQueryTableView view = open();
    // Row 1 is P2, which the button opens; double-clicking row 2 then opens P3, and the shell
    // records both in that order.
    view.table.select(1);
    Command hyperlink = buttons(view).get(0);
    assertTrue(hyperlink.isEnabled());
    hyperlink.invoke();
    view.table.doubleClick(2, 0);
    assertEquals("[station:|slot:/folder/p2, station:|slot:/folder/p3]", shell.getOpenedOrds().toString());
  }

  @Test
  public void filterDialogStoresTheSetAndReloadsFilteredWithTheIconHighlighted() throws Exception
  {
    BWbQueryTableView view = open();
    assertFalse(buttons(view).get(1).getIcon().isHighlighted());
    // The responder sets the display name pattern to 2 and confirms.
    BDialog.setResponder((owner, title, content, b) ->
    {
      nameFilter(find(content, BFilterSetEditor.class).getFilterSet()).setPattern("2");
      return BDialog.OK;
    });
    buttons(view).get(1).invoke();
    // The pattern is stored under the station's query, and the view reloads with only P2 and a
    // highlighted icon.
    assertEquals("2", nameFilter(options.getFilterSet(station.table.getQuery())).getPattern());
    assertEquals("[Display Name, Out, Path, [P2, 1.0, /Folder/P2]]", shown(view));
    assertTrue(buttons(view).get(1).getIcon().isHighlighted());
  }

  @Test
  public void columnConfigRenamesAndDeletesAndTheTableViewShowsTheSavedColumns() throws Exception
  {
    BWbQueryConfig config = new BWbQueryConfig();
    config.loadValue(station.table, null);
    BDialog.setResponder((owner, title, content, b) ->
    {
      find(content, BWbFieldEditor.class).setText("Name");
      return BDialog.OK;
    });
    // Row 0, Display Name, is renamed to Name through the field editor.
    config.table.select(0);
    config.table.popup().getCommand("configure").invoke();
    config.table.select(1, 2);
    // Configure is offered only when one row is selected; with two selected it is absent, while
    // delete removes both rows.
    assertNull(config.table.popup().getCommand("configure"));
    config.table.popup().getCommand("delete").invoke();
    config.saveValue();
    // After saving, a newly opened table view shows only the renamed column.
    assertEquals("[Name, [P1], [P2], [P3]]", shown(open()));
  }

////////////////////////////////////////////////////////////////
// Rules
////////////////////////////////////////////////////////////////

  @Test
  public void noHyperlinkWithoutASelection() throws Exception
  {
    BWbQueryTableView view = open();
    Command hyperlink = buttons(view).get(0);
    // With no selection the command is disabled; invoking it anyway opens nothing and reports no
    // error.
    assertFalse(hyperlink.isEnabled());
    hyperlink.invoke();
    assertTrue(shell.getOpenedOrds().isEmpty());
    assertTrue(BDialog.getErrors().isEmpty());
  }

  @Test
  public void aQueryTableWithoutAQueryLoadsAnEmptyView() throws Exception
  {
    BQueryTable table = new BQueryTable();
    table.setQuery(null);
    BWbQueryTableView view = new BWbQueryTableView();
    view.loadValue(table, null);
    // A null query gives an empty model instead of failing.
    assertEquals(0, view.table.getModel().getRowCount());
  }

  @Test
  public void cancelledDialogsChangeNothing() throws Exception
  {
    // One responder answers both dialogs: it edits whichever editor it finds and then cancels.
    BDialog.setResponder((owner, title, content, b) ->
    {
      BFilterSetEditor filters = find(content, BFilterSetEditor.class);
      if (filters != null) nameFilter(filters.getFilterSet()).setPattern("2");
      else find(content, BWbFieldEditor.class).setText("Name");
      return BDialog.CANCEL;
    });
    BWbQueryTableView view = open();
    buttons(view).get(1).invoke();
    // After cancel nothing is stored, the rows and the icon are unchanged, and the column keeps
    // its name.
    assertNull(options.getFilterSet(station.table.getQuery()));
    assertEquals(ALL, shown(view));
    assertFalse(buttons(view).get(1).getIcon().isHighlighted());

    BWbQueryConfig config = new BWbQueryConfig();
    config.loadValue(station.table, null);
    config.table.select(0);
    config.table.popup().getCommand("configure").invoke();
    assertEquals("Display Name", config.table.getModel().getValueAt(0, 1));
  }
}
