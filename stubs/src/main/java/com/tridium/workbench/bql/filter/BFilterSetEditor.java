// Stand-in for the host framework's BFilterSetEditor: edits a copy of a filter set.
package com.tridium.workbench.bql.filter;

import com.tridium.bql.filter.BFilterSet;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * loadValue takes a copy of the set; a dialog responder changes that copy (getFilterSet) in place,
 * as a user would (activate entries, type patterns); saveValue gives a copy of the edited set.
 */
public class BFilterSetEditor
  extends BWidget
{
  public void loadValue(BObject value)
  {
    loaded = (BFilterSet)((BFilterSet)value).newCopy(true);
    edited = (BFilterSet)loaded.newCopy(true);
  }

  /**
   * The set being edited.
   */
  public BFilterSet getFilterSet() { return edited; }

  /**
   * Whether the edited set differs from the loaded one.
   */
  public boolean isModified() { return !edited.equivalent(loaded); }

  public BObject saveValue()
    throws Exception
  {
    return edited.newCopy(true);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterSetEditor.class);

  private BFilterSet loaded;
  private BFilterSet edited;
}
