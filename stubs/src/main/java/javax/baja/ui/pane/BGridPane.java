// Stand-in for the host framework's BGridPane.
package javax.baja.ui.pane;

import java.util.Arrays;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

/**
 * Children (added with add(name, widget)) in rows of a fixed number of columns. A column is as
 * wide as its widest child (every column as the widest with uniform widths), a row as high as its
 * highest; a child fills its column's width when the column align is fill, else keeps its
 * preferred width.
 */
public class BGridPane
  extends BWidget
{
  public BGridPane(int columnCount) { this.columnCount = columnCount; }

  public void setUniformColumnWidth(boolean uniform) { this.uniform = uniform; }
  public void setColumnGap(double gap) { this.columnGap = gap; }
  public void setColumnAlign(BHalign align) { this.columnAlign = align; }

  private double[] columnWidths(BWidget[] kids)
  {
    double[] widths = new double[columnCount];
    for (int i = 0; i < kids.length; i++)
      widths[i % columnCount] = Math.max(widths[i % columnCount], kids[i].getPreferredWidth());
    if (uniform)
    {
      double max = 0;
      for (double w : widths) max = Math.max(max, w);
      Arrays.fill(widths, max);
    }
    return widths;
  }

  private double[] rowHeights(BWidget[] kids)
  {
    double[] heights = new double[(kids.length + columnCount - 1) / columnCount];
    for (int i = 0; i < kids.length; i++)
      heights[i / columnCount] = Math.max(heights[i / columnCount], kids[i].getPreferredHeight());
    return heights;
  }

  public void computePreferredSize()
  {
    BWidget[] kids = getChildWidgets();
    double w = columnGap * (columnCount - 1);
    for (double cw : columnWidths(kids)) w += cw;
    double h = 0;
    for (double rh : rowHeights(kids)) h += rh;
    setPreferredSize(w, h);
  }

  public void doLayout(BWidget[] kids)
  {
    double[] widths = columnWidths(kids);
    double[] heights = rowHeights(kids);
    double y = 0;
    for (int r = 0; r < heights.length; r++)
    {
      double x = 0;
      for (int c = 0; c < columnCount && r * columnCount + c < kids.length; c++)
      {
        BWidget kid = kids[r * columnCount + c];
        double w = columnAlign == BHalign.fill ? widths[c] : Math.min(kid.getPreferredWidth(), widths[c]);
        kid.setBounds(x, y, w, heights[r]);
        x += widths[c] + columnGap;
      }
      y += heights[r];
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);

  private final int columnCount;
  private boolean uniform;
  private double columnGap;
  private BHalign columnAlign;
}
