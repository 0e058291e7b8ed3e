// Stand-in for the host framework's ExportCommand.
package com.tridium.smartTableHx.export;

import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.TableContents;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;

/**
 * Writes the view's rows (from writeContents) to the response as CSV: the column titles when the
 * contents have them, then a line per row.
 */
public class ExportCommand
  extends SmartCommand
{
  public ExportCommand(BHxView view)
  {
    super(view, smartTableHxLex);
  }

  public String getName(HxOp op) { return "export"; }

  public BCommandEnablePolicy getEnablePolicy() { return BCommandEnablePolicy.always; }

  public boolean readonlyEnablePolicy(HxOp op) { return true; }

  public void handle(HxOp op) throws Exception
  {
    TableContents tc = ((BHxSmartTableView)getView()).writeContents(op);
    HtmlWriter out = op.getHtmlWriter();
    if (!tc.columns.td.isEmpty()) line(tc.columns, out);
    for (TableContents.Tr tr : tc.tr) line(tr, out);
  }

  private static void line(TableContents.Tr tr, HtmlWriter out)
  {
    for (int i = 0; i < tr.td.size(); i++)
    {
      if (i > 0) out.w(",");
      out.w(csv(tr.td.get(i).text));
    }
    out.w("\n");
  }

  private static String csv(String s)
  {
    if (s == null) return "";
    if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) return s;
    return '"' + s.replace("\"", "\"\"") + '"';
  }
}
