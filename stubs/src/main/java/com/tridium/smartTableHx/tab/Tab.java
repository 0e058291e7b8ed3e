// Stand-in for the host framework's Tab.
package com.tridium.smartTableHx.tab;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.sys.BObject;

/**
 * A view bound to an op, with a title.
 */
public class Tab
{
  public Tab(BHxView view, String title, HxOp op)
  {
    this.view = view;
    this.title = title;
    this.op = op;
  }

  public Tab(BHxView view, HxOp op)
  {
    this(view, op.getName(), op);
  }

  public void write() throws Exception
  {
    view.write(op);
  }

  public boolean process() throws Exception
  {
    return view.process(op);
  }

  public BObject save() throws Exception
  {
    return view.save(op);
  }

  public BHxView view;
  public String title;
  public HxOp op;
}
