// Stand-in for the host framework's TableContents.
package com.tridium.smartTableHx;

import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.BImage;

/**
 * The rows of a smart table (and the column titles, when given), as a view builds them.
 */
public class TableContents
{
  public TableContents(String id)
  {
    this.id = id;
  }

  public final String id;
  public final Tr columns = new Tr();
  public final List<Tr> tr = new ArrayList<>();

  public static class Tr
  {
    public String id;
    public BImage[] icons;
    public final List<Td> td = new ArrayList<>();
  }

  public static class Td
  {
    public Td(String text)
    {
      this.text = text;
    }

    public final String text;
    public String additionalClassName;
  }
}
