// Stand-in for the host framework's BProjCol.
package com.tridium.query;

import javax.baja.query.BExpression;
import javax.baja.query.BProjectionColumn;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A projection column over an expression, held in its "expression" slot.
 */
public class BProjCol
  extends BProjectionColumn
{
  public BProjCol() {}

  public BProjCol(BExpression expr) { add("expression", expr); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProjCol.class);
}
