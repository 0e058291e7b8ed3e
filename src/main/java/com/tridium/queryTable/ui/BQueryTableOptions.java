package com.tridium.queryTable.ui;

import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BStringFilter;
import com.tridium.queryTable.QueryUtil;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.options.BOptions;
import javax.baja.util.BTypeSpec;

/**
 * Per-user options that store, for each query, the column projection, the sort index and
 * direction, and the filter set. Keys are the provider's options key plus one of the suffixes
 * below.
 */
public class BQueryTableOptions
  extends BOptions
{
  private static String COLUMNS   = "Columns";
  private static String SORT_ASC  = "SortAsc";
  private static String SORT_INDEX = "SortIndex";
  private static String FILTER    = "Filter";

  private static BQueryTableOptions options;

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.queryTable.ui.BQueryTableOptions(1346955064)1.0$ @*/

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BQueryTableOptions.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Public
////////////////////////////////////////////////////////////////

  public static BQueryTableOptions make()
  {
    // Loaded once and cached; later calls return the same instance.
    if (options == null)
    {
      options = (BQueryTableOptions)load(TYPE);
    }
    return options;
  }

////////////////////////////////////////////////////////////////
// Projection and order between projection nodes
////////////////////////////////////////////////////////////////

  /**
   * Sets the Projection in the Options which specifies the
   * order of nodes in the projection which is then used to
   * create the query.
   */
  public void setProjection(BQuery query, BProjection projection, Context cx)
  {
    String key = QueryUtil.getProvider(query).getOptionsKey(query) + COLUMNS;

    // create a copy and reorder its columns
    BProjection copy = (BProjection) projection.newCopy(true);
    QueryUtil.reorderColumns(copy);

    // iterate through to determine if all columns are hidden
    BProjectionColumn[] columns = (BProjectionColumn[])copy.getChildren(BProjectionColumn.class);
    boolean hideAll = true;
    for (int i=0; i < columns.length; i++)
    {
      if (!Flags.isHidden(columns[i].getParent(), columns[i].getPropertyInParent()))
        hideAll = false;
    }

    // do not store projection if everything is hidden
    if (hideAll)
    {
      // When every column is hidden, the stored entry is removed, so getProjection then returns
      // null.
      removeProjection(query);
    }
    else if (get(key) == null)
    {
      // The slot must be added when absent and set when present; the same pattern is used for the
      // sort and filter keys.
      add(key, copy);
    }
    else
    {
      set(key, copy);
    }
  }

  public BProjection getProjection(BQuery query, Context cx)
  {
    return (BProjection)get(QueryUtil.getProvider(query).getOptionsKey(query)+COLUMNS);
  }

  public void removeProjection(BQuery query)
  {
    String key = QueryUtil.getProvider(query).getOptionsKey(query) + COLUMNS;
    if (get(key) != null)
    {
      remove(key);
    }
  }

////////////////////////////////////////////////////////////////
// Column Sort
////////////////////////////////////////////////////////////////

  /**
   * Sets the column to sort the query table by. If the index is
   * the currently stored sort index the sort order is reversed,
   * otherwise it is reset to ascending.
   */
  public void setSortColumnIndex(BQuery query, int index)
  {
    String key = QueryUtil.getProvider(query).getOptionsKey(query) + SORT_INDEX;
    BInteger ind = BInteger.make(index);
    boolean asc = true;
    if (get(key) == null)
    {
      add(key, ind);
    }
    else
    {
      // Choosing the same column again flips the direction; any other column starts ascending. For
      // example, column 2 twice gives ascending then descending, and column 3 next gives
      // ascending.
      if (get(key).equals(ind))
      {
        asc = !getSortColumnAsc(query);
      }
      set(key, ind);
    }

    setSortColumnAsc(query, asc);
  }

  /**
   * Returns the column to sort the query table by, or the
   * default index if it's not set.
   */
  public int getSortColumnIndex(BQuery query)
  {
    BInteger ind = (BInteger)get(QueryUtil.getProvider(query).getOptionsKey(query)+SORT_INDEX);

    if (ind == null)
    {
      // With no stored index, the provider's default column is used.
      return QueryUtil.getProvider(query).getDefaultSortColumnIndex(query);
    }

    return ind.getInt();
  }

  /**
   * Returns false if the sort column holds absolute times, which
   * are not sorted ascending by default; true otherwise.
   */
  public boolean isDefaultAsc(BQuery query)
  {
    int sortIndex = getSortColumnIndex(query);
    boolean defaultAsc = true;
    BProjection proj = query.getProjection();

    BProjectionColumn[] columns = (BProjectionColumn[])proj.getChildren(BProjectionColumn.class);
    // The bounds check covers a stored index that is outside the current projection's columns.
    // Absolute-time columns default to descending.
    if ((sortIndex < columns.length) && (sortIndex > -1) &&
        columns[sortIndex].get("typeSpec").equals(BAbsTime.TYPE.getTypeSpec()))
    {
      defaultAsc = false;
    }

    return defaultAsc;
  }

  private final void setSortColumnAsc(BQuery query, boolean asc)
  {
    String key = QueryUtil.getProvider(query).getOptionsKey(query) + SORT_ASC;
    BBoolean ascB = BBoolean.make(asc);
    if (get(key) == null)
    {
      add(key, ascB);
    }
    else
    {
      set(key, ascB);
    }
  }

  public boolean getSortColumnAsc(BQuery query)
  {
    BBoolean asc = (BBoolean)get(QueryUtil.getProvider(query).getOptionsKey(query)+SORT_ASC);
    if (asc == null)
    {
      // With no stored flag, the sort is ascending.
      return true;
    }
    return asc.getBoolean();
  }

  /**
   * Returns ascending value as stored in the options. If these
   * settings were subsequently reversed then returned reverse.
   * This is needed for the sorting arrows (logic is a bit
   * twisted now - be careful!)
   */
  public boolean getSortColumnAscForIndex(BQuery query)
  {
    boolean ascOption = getSortColumnAsc(query);

    // For an absolute-time sort column, the stored flag is inverted, so a stored true returns
    // false.
    if(!isDefaultAsc(query))
      ascOption = !ascOption;
    return ascOption;
  }

////////////////////////////////////////////////////////////////
// Filters
////////////////////////////////////////////////////////////////

  public BFilterSet getFilterSet(BQuery query)
  {
    return (BFilterSet) get(QueryUtil.getProvider(query).getOptionsKey(query)+FILTER);
  }

  public void setFilterSet(BQuery query, BFilterSet filter)
  {
    String key = QueryUtil.getProvider(query).getOptionsKey(query) + FILTER;
    if (get(key) == null)
    {
      add(key, filter);
    }
    else
    {
      set(key, filter);
    }
  }

  public void removeFilterSet(BQuery query)
  {
    String key = QueryUtil.getProvider(query).getOptionsKey(query) + FILTER;
    if (get(key) != null)
    {
      remove(key);
    }
  }

  public static boolean isFilterSetValid(BQuery query, BFilterSet fSet)
  {
    if (fSet == null)
    {
      return true;
    }

    // all of the names must match up
    BFilterEntry[] entries = (BFilterEntry[])fSet.getChildren(BFilterEntry.class);
    BProjectionColumn[] pCols = query.getProjection().getProjectionColumns();
    // Entries must match the projection columns one for one, in the same order, by name and by
    // hidden flag.
    if(entries.length != pCols.length)
      return false;

    for (int i=0; i<pCols.length; ++i)
    {
        if (!entries[i].getName().equals(pCols[i].getName()))
          return false;
        if(Flags.isHidden(fSet, fSet.getProperty(entries[i].getName())) != 
            Flags.isHidden(query.getProjection(), query.getProjection().getProperty(entries[i].getName())))
          return false;
    }
    return true;
  }

  /**
   * Cleans up any filters which don't match up with the
   * current projection, be it aliases or hidden flags.
   */
  public static BFilterSet rebuildFilterSet(BQuery query, BFilterSet fSet, Context cx)
  {
    if (fSet == null)
    {
      fSet = new BFilterSet();
    }


    BProjectionColumn[] pCols = query.getProjection().getProjectionColumns();

    for (int i=0; i<pCols.length; ++i)
    {
      BProjectionColumn pCol = pCols[i];
      String alias = pCol.getAlias();
      String name  = pCol.getName();
      boolean needsToHide = false;
      boolean needsToShow = false;

      // check if this pCol needs to be hidden
      if (Flags.isHidden(query.getProjection(), pCol.getPropertyInParent()) && 
          (fSet.getProperty(name) != null) && 
          (!Flags.isHidden(fSet, fSet.getProperty(name))))
        needsToHide = true;

      if (!Flags.isHidden(query.getProjection(), pCol.getPropertyInParent()) && 
          (fSet.getProperty(name) != null) && 
          (Flags.isHidden(fSet, fSet.getProperty(name))))
        needsToShow = true;

      // if no changes then don't bother updating
      if(!(needsToHide || needsToShow || fSet.get(name) == null))
        continue;

        // -- if we're here we have to make an update --
        BTypeSpec typeSpec = (BTypeSpec)pCol.get("typeSpec");
        BIQueryFilter defaultFilter = null;
        boolean copy = false;
        BObject inst = typeSpec.getInstance();

        // Filter choice, in order: a copy of the column's defaultFilter, then the default
        // BIQueryFilter agent of the column type, then a BStringFilter. The copy flag records that
        // the first case applied.
        if (pCol.get("defaultFilter") == null)
        {
          AgentList list = inst.getAgents();
          list = list.filter(AgentFilter.is(BIQueryFilter.TYPE));
          if (list.size() != 0)
          {
            defaultFilter = (BIQueryFilter)list.getDefault().getInstance();
          }
          else
          {
            defaultFilter = new BStringFilter();
          }
        }
        else
        {
          defaultFilter = (BIQueryFilter)pCol.get("defaultFilter").newCopy();
          copy = true;
        }

        defaultFilter.init(inst);
        BFilterEntry fEntry = new BFilterEntry(copy, alias, defaultFilter, (BExpression)pCol.getColumnExpression().newCopy());

        // if the projection is hidden then make sure the filter entry is hidden
        if (Flags.isHidden(query.getProjection(), pCol.getPropertyInParent()))
        {
          // When needsToHide is set, an entry already exists, so it is replaced and marked hidden;
          // otherwise none exists and it is added hidden.
          if(needsToHide)
          {
            fSet.set(name, fEntry);
            Property p = fSet.getProperty(name);
            fSet.setFlags(p, fSet.getFlags(p) | Flags.HIDDEN);
          }
          else
            fSet.add(name, fEntry, Flags.HIDDEN);
        }
        else
        {
          if(needsToShow)
          {
            fSet.set(name, fEntry);
            Property p = fSet.getProperty(name);
            fSet.setFlags(p, fSet.getFlags(p) & ~Flags.HIDDEN);
          }
          else
            fSet.add(name, fEntry);
        }
    }

    // Remove removed entries
    BFilterEntry[] entries = (BFilterEntry[])fSet.getChildren(BFilterEntry.class);
    // Drops entries whose name no longer appears among the projection columns.
    for (int i=0; i<entries.length; ++i)
    {
      // check if this filter is found in entries
      String entryName = entries[i].getName();
      boolean found = false;
      for (int j = 0; j < pCols.length; j++)
      {
        if (pCols[j].getName().equals(entryName))
          found = true;
      }
      if (!found)
        fSet.remove(entries[i].getPropertyInParent());
    }

   // We need to reverse order of filters to match order in projection
    for (int i = pCols.length - 1; i>=0; --i)
    {
      Property p = fSet.getProperty(pCols[i].getName());
      if (p != null)
        fSet.reorderToTop(p);
    }
    return fSet;
  }

  public static BObject getSlotFacetValue(BObject slot, BString facetKey)
  {
    // Returns null for a non-complex slot, a null key, a slot with no parent property, or a
    // property without facets.
    if( !( slot instanceof BComplex ) || facetKey == null )
      return null;

    String key = facetKey.getString();
    if( key == null )
      return null;

    Property p = ((BComplex)slot).getPropertyInParent();
    if( p != null )
    {
      BFacets facets = p.getFacets();
      if( facets != null )
      {
        return facets.get( key );
      }
      return null;
    }
    return null;
  }
  
  public static boolean anyVisibleActive(BFilterSet filterSet)
  {
    for (SlotCursor c = filterSet.getProperties(); c.next(); )
    {
      BFilterEntry entry = (BFilterEntry) c.get();
      // Only active entries that are not hidden count.
      if (entry.getActive() && !Flags.isHidden(filterSet, entry.getPropertyInParent()))
        return true;
    }
    return false;
  }

}
