package com.tridium.queryTable.hx;

import com.tridium.bql.cursor.BogCursor;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.queryTable.BQueryTable;
import com.tridium.queryTable.QueryUtil;
import com.tridium.smartTableHx.SmartCommand;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

public class TableCommand
  extends SmartCommand
{
  public TableCommand(BHxView hxView)
  {
    super(hxView);
  }

  public TableCommand(BHxView hxView, Lexicon lexicon)
  {
    super(hxView, lexicon);
  }

  public String getName(HxOp hxOp)
  {
    return "upTable";
  }

  public String getDisplayName(HxOp hxOp)
  {
    // pluralize the display name of the row type
    String name = getTypeSpec(hxOp).getResolvedType().getDisplayName(hxOp);
    // Names ending in 's' get "es", others get "s", so "Point" becomes "Points" and "Alarm Class"
    // becomes "Alarm Classes".
    if (name.charAt(name.length() - 1) == 's')
    {
      return (name + "es");
    }
    else
    {
      return (name + 's');
    }
  }

  public BCommandEnablePolicy getEnablePolicy()
  {
    return BCommandEnablePolicy.always;
  }

  public boolean readonlyEnablePolicy(HxOp hxOp)
  {
    return true;
  }

  public BTypeSpec getTypeSpec(HxOp hxOp)
  {
    BObject obj = hxOp.get();

    // When the op's object is a query, or a query table, the row type comes from that query;
    // otherwise the object's own type is used.
    if (obj instanceof BQueryTable)
      obj = ((BQueryTable)obj).getQuery();
    if (obj instanceof BQuery)
    {
      return QueryUtil.getRowType((BQuery)obj);
    }
    else
    {
      return obj.getType().getTypeSpec();
    }
  }

  public void handle(HxOp hxOp)
    throws Exception
  {
    BQuery query = getQuery(getTypeSpec(hxOp), hxOp);
    if (query != null)
    {
      // Redirects to the slot path of the query table that holds the matching query; when no query
      // is found, no redirect is made.
      redirect(hxOp, BOrd.make("station:|" + ((BQueryTable)query.getParent()).getSlotPathOrd()));
    }
  }

  ////////////////////////////////////////////////////////////////
  // Query Utility
  ////////////////////////////////////////////////////////////////

  /**
   * Looks through the Station Database to find a query table
   * that has a specified type of rowType. If none matches exactly,
   * the last query whose row type the current object is an
   * instance of is returned.
   */
  public static BQuery getQuery(BTypeSpec rowType, HxOp hxOp)
  {
    BogCursor cur = new BogCursor(Sys.getStation(), 99, new Type[] { BQueryTable.TYPE }, true, hxOp);
    BQuery fallbackQuery = null;

    while (cur.next())
    {
      BQuery query = ((BQueryTable)cur.get()).getQuery();

      // An exact row type match is returned at once; the other matches are only kept as a
      // fallback.
      if(QueryUtil.getRowType(query).equals(rowType))
        {
        return query;
        }

      // This tests the op's object type, not rowType, and each later compatible query replaces the
      // earlier one, so the last one found wins.
      if (hxOp.get().getType().is(QueryUtil.getRowType(query).getResolvedType()))
      {
        fallbackQuery = query;
      }
    }

    return fallbackQuery;
  }
}
