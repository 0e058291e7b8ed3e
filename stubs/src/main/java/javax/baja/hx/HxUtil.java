// Stand-in for the host framework's HxUtil.
package javax.baja.hx;

import javax.baja.gx.BImage;

public final class HxUtil
{
  private HxUtil() {}

  /**
   * Writes an img element for the image (the image keeps only its name).
   */
  public static void makeImage(BImage image, HxOp op)
  {
    op.getHtmlWriter().w("<img ").attr("src", image.toString()).w("/>");
  }
}
