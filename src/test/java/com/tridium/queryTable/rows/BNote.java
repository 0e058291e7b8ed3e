package com.tridium.queryTable.rows;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Test row type whose columns come from a provider agent in the registry.
 */
public class BNote
  extends BComponent
{
  public static final Property text = newProperty(Flags.SUMMARY, BString.DEFAULT, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNote.class);
}
