/*
 * Single extent that carries a base type spec but whose list yields no names. QueryUtil.makeQuery
 * leaves an extent of this class in place instead of replacing it with one for the requested type.
 */
package com.tridium.queryTable;

import javax.baja.query.BSingleExtent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BEmptyExtent
  extends BSingleExtent
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEmptyExtent.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /**
   * Zero-arg constructor
   */
  public BEmptyExtent()
  {
  }

  /**
   * Constructor with BTypeSpec
   */
  public BEmptyExtent(BTypeSpec spec)
  {
    super();
    // Storing the spec as the base extent lets QueryUtil.getRowType still report the row type.
    setBaseExtent(spec);
  }

  public String[] list() { return new String[0]; }
}
