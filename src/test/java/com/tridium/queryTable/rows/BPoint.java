/*
 * Test row component for the query table with an out value, a status, a note, a reading struct and
 * an enabled flag; of these five, only out carries the SUMMARY flag. getStatus reads the status
 * property, which lets the point serve as a BIStatus.
 */
package com.tridium.queryTable.rows;

import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Test row type: a component with a status, a summary value, a plain note, a
 * reading struct and an enabled flag.
 */
public class BPoint
  extends BComponent
  implements BIStatus
{
  public static final Property out = newProperty(Flags.SUMMARY, BDouble.make(0), null);
  public static final Property status = newProperty(0, BStatus.DEFAULT, null);
  public static final Property note = newProperty(0, BString.DEFAULT, null);
  public static final Property reading = newProperty(0, new BReading(), null);
  public static final Property enabled = newProperty(0, BBoolean.TRUE, null);

  public BPoint() {}

  /**
   * Sets only out and status, so note stays empty and enabled stays TRUE, which the batch edit
   * tests rely on.
   */
  public BPoint(double value, BStatus s)
  {
    set(out, BDouble.make(value));
    set(status, s);
  }

  public BStatus getStatus() { return (BStatus)get(status); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPoint.class);
}
