/*
 * Builds a small in-memory station with a folder of three meters and a query table whose query
 * selects the meter type, and installs it as the station. It then renders the table twice. First
 * it asks the table's agent list for its default web view and writes one top-level request into
 * that op's HTML writer. Then it asks for the default desktop view, loads the table into it inside
 * a shell, and prints the column names and every row of the first table widget found in the view.
 * The shell is made the widget application before the desktop view is created, and it is cleared
 * again at the end.
 */
package com.tridium.queryTable.example;

import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;

import java.util.HashMap;

import javax.baja.agent.AgentFilter;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.user.BUser;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * Plays the host: builds a station with a folder of meters and a query table over them, then
 * prints the table's web page and the rows of its desktop view.
 */
public class Example
{
  /**
   * The example's row type: a reading (a summary property) and a status.
   */
  public static class BMeter
    extends BComponent
    implements BIStatus
  {
    public static final Property reading = newProperty(Flags.SUMMARY, BDouble.make(0), null);
    /**
     * Starts at the library's default status until the constructor below sets explicit bits.
     */
    public static final Property status = newProperty(0, BStatus.DEFAULT, null);

    /**
     * Public no-argument constructor; it keeps reading at 0 and status at BStatus.DEFAULT.
     */
    public BMeter() {}

    /**
     * statusBits go straight into BStatus.make, so 0 gives an ok meter and BStatus.FAULT marks the
     * chiller below.
     */
    BMeter(double value, int statusBits)
    {
      set(reading, BDouble.make(value));
      set(status, BStatus.make(statusBits));
    }

    /**
     * The cast holds because the property's default and the constructor both store BStatus values.
     */
    public BStatus getStatus() { return (BStatus)get(status); }

    public Type getType() { return TYPE; }
    /**
     * getType returns this loaded type, and main uses its type spec as the query's row type.
     */
    public static final Type TYPE = Sys.loadType(BMeter.class);
  }

  public static void main(String[] args)
    throws Exception
  {
    BComponent station = new BComponent();
    BComponent meters = new BComponent();
    station.add("meters", meters);
    // The three rows the table should list: boiler at 41.5, chiller at 12.25 with a fault status,
    // and pump at 3.
    meters.add("boiler", new BMeter(41.5, 0));
    meters.add("chiller", new BMeter(12.25, BStatus.FAULT));
    meters.add("pump", new BMeter(3, 0));
    BQueryTable table = new BQueryTable();
    // Passing only the row type makes QueryUtil build its default columns for BMeter.
    table.setQuery(QueryUtil.makeQuery(BMeter.TYPE.getTypeSpec()));
    station.add("meterTable", table);
    // Set after the table is in the tree, so the ord "station:|slot:/meterTable" used for the web
    // request can name it.
    Sys.setStation(station);

    // the web view, as a browser's first request for the table would get it
    BHxView web = (BHxView)table.getAgents(null).filter(AgentFilter.is(BHxView.TYPE)).getDefault().getInstance();
    // The form map is empty, so no event is posted. The new session and a super user stand in for
    // a fresh login.
    HxOp op = HxOp.makeTop(table, BOrd.make("station:|slot:/meterTable"), new HashMap<>(), new HxOp.Session(),
      new BUser("admin", BPermissions.superUser));
    // Writes the page into the op's HTML writer, which the next two lines print after the view's
    // type.
    web.write(op);
    System.out.println("== web view " + web.getType());
    System.out.println(op.getHtmlWriter());

    // the desktop view, opened in a shell
    BWbShell shell = new BWbShell();
    // Must precede creating the desktop view, so that the widget tree is built under this shell.
    BWidget.setApplication(shell);
    BWbView desktop = (BWbView)table.getAgents(null).filter(AgentFilter.is(BWbView.TYPE)).getDefault().getInstance();
    shell.add("view", desktop);
    // Loading the table fills the view's table model, which is read back below; no context is
    // passed.
    desktop.loadValue(table, null);
    System.out.println("== desktop view " + desktop.getType());
    // The view's content is searched, because the table widget may sit below other widgets.
    TableModel model = findTable(desktop).getModel();
    StringBuilder line = new StringBuilder();
    // The header line puts " | " after every name, including the last one.
    for (int c = 0; c < model.getColumnCount(); c++) line.append(model.getColumnName(c)).append(" | ");
    System.out.println(line);
    for (int r = 0; r < model.getRowCount(); r++)
    {
      // Empties the shared builder so that each row starts a fresh line.
      line.setLength(0);
      for (int c = 0; c < model.getColumnCount(); c++) line.append(model.getValueAt(r, c)).append(" | ");
      System.out.println(line);
    }
    // Clears the application set above so that nothing outlives main.
    BWidget.setApplication(null);
  }

  /**
   * Depth-first search in pre-order: a widget is checked before its children, children are checked
   * in order, and the first BTable wins. If the tree holds no table, the result is null.
   */
  private static BTable findTable(BWidget w)
  {
    if (w instanceof BTable) return (BTable)w;
    for (BWidget kid : w.getChildWidgets())
    {
      BTable t = findTable(kid);
      if (t != null) return t;
    }
    return null;
  }
}
