package com.tridium.queryTable.rows;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Test row type that is not a component: a timestamped value inside a point.
 */
public class BReading
  extends BStruct
{
  public static final Property timestamp = newProperty(Flags.SUMMARY, BAbsTime.make(0), null);
  public static final Property value = newProperty(0, BDouble.make(0), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReading.class);
}
