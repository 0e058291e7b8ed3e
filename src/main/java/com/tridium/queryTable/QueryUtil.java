/*
 * Static helpers that build, repair and inspect query-table queries. The row type comes from the
 * query's single extent, and the columns provider chosen by getProvider turns TypeSpecPaths into
 * BProjCol slots on the projection, with hidden columns added after the visible ones.
 * getWorkingProjection prefers user-stored options, then the query's own projection, then a
 * freshly built default. makeQuery on an existing query replaces its projection, while
 * ensureValidQuery and getWorkingCopy rebuild or copy projections around it.
 */
package com.tridium.queryTable;

import com.tridium.query.BProjCol;
import com.tridium.query.expression.BField;
import com.tridium.query.expression.BFunction;
import com.tridium.queryTable.ui.BQueryTableOptions;
import com.tridium.smartTableHx.HxOptionsManager;

import java.lang.reflect.Method;
import java.util.Comparator;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.hx.HxOp;
import javax.baja.naming.SlotPath;
import javax.baja.query.BExtent;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BSingleExtent;
import javax.baja.query.expression.BFunctionExpression;
import javax.baja.query.util.Exprs;
import javax.baja.query.util.Funcs;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.TextUtil;

public abstract class QueryUtil
{
///////////////////////////////////////////////////////////
// Public Queries
///////////////////////////////////////////////////////////

  /**
   * Get the BTypeSpec that this query's extent is based on.
   */
  public static BTypeSpec getRowType(BQuery query)
  {
    // The extent is cast to BSingleExtent, so any other extent class throws ClassCastException. A
    // null extent gives BTypeSpec.DEFAULT, which callers compare by identity.
    BSingleExtent ext = (BSingleExtent)query.getExtent();
    if (ext != null) return ext.getBaseExtent();
    else return BTypeSpec.DEFAULT;
  }
  /**
   * Get the working copy of a query for editing, with
   * the working projection selected.
   */
  public static BQuery getWorkingCopy(BQuery query, Context cx)
  {
    // The query is leased before the forced copy so its children are available to copy; edits then
    // go to the copy, whose projection is swapped for the working one and whose missing extent
    // becomes a DEFAULT single extent.
    query.lease(10);
    BQuery copy = (BQuery)query.newCopy(true /* force */);

    BProjection working = getWorkingProjection(query, cx);
    copy.select(working);
    if (copy.getExtent() == null) copy.from(new BSingleExtent(BTypeSpec.DEFAULT));

    return copy;
  }
  /**
   * Get the stored query table options.
   * <p>
   * If the context is an HxOp the options are loaded through the
   * HxOptionsManager.  Otherwise new options are made if an application
   * is running, else null is returned.
   * @see HxOptionsManager#load(Type)
   */
  public static BQueryTableOptions getOptions(Context cx)
  {
    // Outside an HxOp with no running application this returns null, so callers must handle null
    // options.
    if (cx instanceof HxOp)
    {
      HxOptionsManager m = new HxOptionsManager((HxOp)cx);
      return (BQueryTableOptions)m.load(BQueryTableOptions.TYPE);
    }
    else
    {
      BQueryTableOptions opts = null;
      if (BWidget.getApplication() != null)
        opts = BQueryTableOptions.make();
      return opts;
    }
  }
  /**
   * Returns true if the projection matches the default projection.
   */
  public static boolean isDefaultProjection(BQuery query)
  {
    // look to see whether this query has the same
    // projection as its original one

    BQuery defaultQuery = QueryUtil.makeQuery(QueryUtil.getRowType(query));
    BProjection defaultProj = defaultQuery.getProjection();
    BProjection proj = query.getProjection();
    // A null projection counts as default. Otherwise the match is positional: same column count
    // and each pair equivalent in order, so merely reordered columns are not default.
    if (proj == null) return true;

    BProjectionColumn defaultCols[] = (BProjectionColumn[])defaultProj.getChildren(BProjectionColumn.class);
    BProjectionColumn cols[] = (BProjectionColumn[])proj.getChildren(BProjectionColumn.class);

    if (defaultCols.length != cols.length) return false;

    for (int i = 0; i < defaultCols.length; i++) {
      if (!defaultCols[i].equivalent(cols[i])) return false;
    }
    return true;
  }
  /**
   * Returns the query column name as a string.
   */
  public static String getColumnName(BProjectionColumn col)
  {
    // Any expression that is not a BField is cast to BFunction, so other expression kinds throw
    // ClassCastException.
    if (col.getColumnExpression() instanceof BField)
    {
      return ((BField)col.getColumnExpression()).getFieldPath();
    }
    else
    {
      return ((BFunction)(Object)col.getColumnExpression()).getFunctionName();
    }
  }
  /**
   * Each non-empty result is a forced copy, so callers may edit it without touching stored options
   * or the query. A DEFAULT row type yields an empty projection.
   */
  public static BProjection getWorkingProjection(BQuery query, Context cx)
  {
    // get our user options to get what was last selected by the user
    BQueryTableOptions opts = QueryUtil.getOptions(cx);

    BProjection stored = null;
    if (opts != null) stored = opts.getProjection(query, cx);

    if (stored != null)
    {
      return (BProjection)stored.newCopy(true /* force */);
    }

    BProjection proj = query.getProjection();
    if (proj != null && proj.getChildren(BProjectionColumn.class).length > 0)
        return (BProjection)proj.newCopy(true /* force */);
    // Building on a copy keeps makeQuery's projection replacement off the caller's query.
    BQuery copy = (BQuery)query.newCopy(true /* force */);

    BTypeSpec spec = getRowType(query);
    if (spec == BTypeSpec.DEFAULT) return new BProjection();

    copy = QueryUtil.makeQuery(copy, spec);
    proj = copy.getProjection();
    if (proj != null && proj.getChildren(BProjectionColumn.class).length > 0)
    {
      return (BProjection)proj.newCopy(true /* force */);
    }
    // Reached only when the provider for the row type yields no column children.
    throw new IllegalStateException("no working projection found");
  }
  public static void addHiddenColumns(BQuery query)
  {
    TypeSpecPath hidden[] = getProvider(query).getHiddenColumns(query);
    for (int i = 0; i < hidden.length; i++)
    {
      addHiddenColumn(query, hidden[i]);
    }
  }
  public static void addHiddenColumn(BQuery query, TypeSpecPath path)
  {
    addColumn(query, path, Flags.HIDDEN);
  }
  /**
   * The column calls the slot-facet lookup function with the projection name as argument. The slot
   * name is the escaped projection name plus '?', keeping it apart from a plain column named after
   * the same projection.
   */
  public static Property addSlotFacetColumn(BProjection proj, Type propFacetType, String projectionName, String alias)
  {
    BString s = BString.make(projectionName);
    BFunctionExpression f = Funcs.make("queryTable:QueryTableOptions.getSlotFacetValue",
                             BObject.TYPE, Exprs.simple(s));
    BProjCol col = new BProjCol(f);
    col.setAlias(alias);
    BTypeSpec typeSpec = propFacetType.getTypeSpec();
    col.add("typeSpec", typeSpec);
    return proj.add(SlotPath.escape(projectionName) + '?', col);
  }
  /**
   * Generic way to add a column to query.  If a projection already exists just add else create new.
   */
  public static Property addColumn(BQuery query, TypeSpecPath col)
  {
    return addColumn(query, col, 0);
  }
  /**
   * The slot name comes from the alias via fromFriendly and escaping. On a duplicate name the
   * existing column is kept and the newly made one discarded; it is only un-hidden when flags is
   * 0. For example, a column first added hidden and later added with no flags loses HIDDEN but
   * keeps its other flags.
   */
  public static Property addColumn(BQuery query, TypeSpecPath col, int flags)
  {
    BProjection proj = query.getProjection();
    if (proj == null)
    {
      proj = new BProjection();
      query.select(proj);
    }

    String name = SlotPath.escape(TextUtil.fromFriendly(col.alias));
    BProjCol projCol = makeColumn(query, col);
    if (proj.get(name) == null)
    {
      return proj.add(name, projCol, flags);
    }
    else
    {
      // The column already exists; if it is hidden and is now
      // being added as a visible column, un-hide it.
      Property prop = proj.getProperty(name);
      if (flags == 0 && Flags.isHidden(proj, prop))
      {
        proj.setFlags(prop, proj.getFlags(prop) & ~Flags.HIDDEN);
      }
      return prop;
    }
  }
  /**
   * Get the column provider for this query and use it to make a column.
   */
  public static BProjCol makeColumn(BQuery query, TypeSpecPath col)
  {
    BColumnsProvider prov = getProvider(query);
    return prov.makeColumn(col, query);
  }
  /**
   * Requires a non-null projection.
   */
  public static int getHiddenColumnsCount(BQuery query)
  {
    int result = 0;
    BProjection proj = query.getProjection();
    Property props[] = proj.getPropertiesArray();
    for (int i = 0; i < props.length; i++)
    {
      if (Flags.isHidden(proj, props[i])) result++;
    }
    return result;
  }
  public static void reorderColumns(BQuery query)
  {
    BProjection proj = query.getProjection();
    if (proj == null) return;

    reorderColumns(proj);
  }
  /**
   * Reorder the dynamic columns so that hidden columns come last.
   */
  public static void reorderColumns(final BProjection proj)
  {
    // Hidden sorts after visible and any two of the same visibility compare equal; only dynamic
    // properties are reordered.
    Property[] ordered = (Property[])new Array(proj.getDynamicPropertiesArray()).sort(new Comparator() {
        public int compare(Object o1, Object o2)
        {
          Property p1 = (Property)o1;
          Property p2 = (Property)o2;

          if (Flags.isHidden(proj, p1) && !Flags.isHidden(proj, p2))
          {
            return 1;
          }
          else if (!Flags.isHidden(proj, p1) && Flags.isHidden(proj, p2))
          {
            return -1;
          }
          else return 0;
        }
      }).trim();
    proj.reorder(ordered);
  }
  /**
   * Requires a non-null projection; true as soon as any column has a defaultFilter slot.
   */
  public static boolean hasDefaultFilters(BQuery query)
  {
    BProjection proj = query.getProjection();
    BProjectionColumn cols[] = proj.getProjectionColumns();
    for (int i = 0; i < cols.length; i++)
    {
      Object defFilt = cols[i].get(BColumnsProvider.DEFAULT_FILTER);
      if (defFilt != null) return true;
    }
    return false;
  }
///////////////////////////////////////////////////////////
// Query Construction
///////////////////////////////////////////////////////////

  /**
   * Make a default query for a single extent of the given type,
   * without the "in" column.
   */
  public static BQuery makeQuery(BTypeSpec spec)
  {
    // Starts from a new BQuery, so the extent is always set from the spec.
    BQuery query = makeQuery(new BQuery(), spec);
    if (query.getProjection() != null && query.getProjection().get("in") != null)
    {
      query.getProjection().remove("in");
    }
    return query;
  }
  public static BQuery makeQuery(BQuery query, BTypeSpec spec)
  {
    // No extent means the new one is applied; a BEmptyExtent is kept even for another type; any
    // other extent is overwritten through set only when it is not equivalent.
    BSingleExtent ext = new BSingleExtent(spec);
    if (query.getExtent() == null) query.from(ext);
    else if (!(query.getExtent() instanceof BEmptyExtent) && !ext.equivalent(query.getExtent())) query.set("extent", ext);

    // The provider is resolved after the extent is settled so it matches the new row type.
    BColumnsProvider prov = getProvider(query);
    TypeSpecPath cols[] = prov.getDefaultColumns(query);

    // The projection is replaced wholesale, so any earlier columns are lost.
    query.select(new BProjection());
    for (int i = 0; i < cols.length; i++)
    {
      QueryUtil.addColumn(query, cols[i]);
    }

    TypeSpecPath hidden[] = prov.getHiddenColumns(query);
    for (int i = 0; i < hidden.length; i++)
    {
      QueryUtil.addHiddenColumn(query, hidden[i]);
    }

    // Drops an "in" column if the provider's columns produced one.
    if (query.getProjection() != null && query.getProjection().get("in") != null)
    {
      query.getProjection().remove("in");
    }

    return query;
  }
  /**
   * Columns follow the order of names; a name with no property on a new instance throws
   * IllegalStateException naming spec and property.
   */
  public static BQuery makeQuery(BTypeSpec spec, String names[])
  {
    BComplex c = (BComplex)spec.getInstance();
    Array cols = new Array(TypeSpecPath.class);
    for (int i = 0; i < names.length; i++)
    {
      Property prop = c.getProperty(names[i]);
      if (prop == null) throw new IllegalStateException(spec + "." + names[i] + " does not exist");
      cols.add(new TypeSpecPath(prop));
    }
    return QueryUtil.makeQuery(spec, (TypeSpecPath[])cols.trim());
  }
  /**
   * Builds a new query with exactly these visible columns plus the provider's hidden ones; unlike
   * the two-argument makeQuery it does not remove an "in" column.
   */
  public static BQuery makeQuery(BTypeSpec spec, TypeSpecPath cols[])
  {
    BQuery query = new BQuery();
    query.from(new BSingleExtent(spec));
    query.select(new BProjection());
    for (int i = 0; i < cols.length; i++)
    {
      QueryUtil.addColumn(query, cols[i]);
    }

    TypeSpecPath hidden[] = getProvider(query).getHiddenColumns(query);
    for (int k = 0; k < hidden.length; k++)
    {
      QueryUtil.addHiddenColumn(query, hidden[k]);
    }
    return query;
  }
  /**
   * A projection whose columns are all hidden counts as empty, e.g. one holding only the status
   * and slot path columns; it is cleared and rebuilt with the row type's defaults.
   */
  public static void ensureValidQuery(BQuery query)
  {
    if (query.getProjection() == null)
    {
      query.select(new BProjection());
    }

    boolean hasCol = false;
    BProjectionColumn cols[] = query.getProjection().getProjectionColumns();
    for (int i = 0; i < cols.length; i++)
    {
      Property prop = cols[i].getPropertyInParent();
      if (!Flags.isHidden(query.getProjection(), prop)) hasCol = true;
    }

    if (!hasCol)
    {
      BTypeSpec type = QueryUtil.getRowType(query);
      BExtent extent = query.getExtent();
      query.getProjection().removeAll();
      // The saved extent goes back through from() only when the extent property is missing or not
      // frozen; makeQuery then keeps or replaces it.
      if (extent != null && (query.getProperty("extent") == null || !query.getProperty("extent").isFrozen()))
        query.from(extent);
      makeQuery(query, type);
    }
  }
///////////////////////////////////////////////////////////
// Column Providers
///////////////////////////////////////////////////////////

  public static TypeSpecPath[] getDefaultColumns(BQuery query)
  {
    return getProvider(query).getDefaultColumns(query);
  }

  /**
   * Get the last columns provider child of the query, else the default
   * agent for the row type, else the default provider.
   */
  public static BColumnsProvider getProvider(BQuery q)
  {
    // A provider child on the query wins, the last one if several. Otherwise the default
    // registered agent for the resolved row type is instantiated on each call, and DEFAULT or
    // unregistered types get the shared default provider.
    BColumnsProvider agts[] = (BColumnsProvider[])q.getChildren(BColumnsProvider.class);
    if (agts.length > 0) return agts[agts.length-1];

    BTypeSpec type = getRowType(q);
    if (type == BTypeSpec.DEFAULT) return defaultProvider;

    Type resolved = type.getResolvedType();
    AgentList list = Sys.getRegistry().getAgents(resolved.getTypeInfo());
    list = list.filter(AgentFilter.is(BColumnsProvider.TYPE));
    if (list.size() == 0) return defaultProvider;

    return (BColumnsProvider)list.getDefault().getInstance();
  }
  public static final BColumnsProvider defaultProvider = new BColumnsProvider();

///////////////////////////////////////////////////////////
// Standard Columns
///////////////////////////////////////////////////////////

  public static final String STANDARD_COLUMNS = "columns";
  /**
   * Reflects over BComponent's public methods, keeping those that return a value, whose return
   * type string lacks "[L" (object arrays), and that take no arguments or one Context-assignable
   * argument. A "get" prefix is stripped and decapitalized, so getDisplayName becomes displayName.
   * Every column is typed baja:String and the list is sorted by path; getX() and getX(Context)
   * both pass and give two columns with the same path.
   */
  public static TypeSpecPath[] getStandardColumns()
  {
    Array acc = new Array(TypeSpecPath.class);
    Method methods[] = BComponent.class.getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      // we need methods that return something
      if (methods[i].getReturnType().equals(Void.TYPE)) continue;
      if (methods[i].getReturnType().toString().indexOf("[L") != -1) continue;

      if (methods[i].getParameterTypes().length != 0) // only allow a single Context parameter
      {
        if (methods[i].getParameterTypes().length != 1) continue;
        else
        {
          if (!Context.class.isAssignableFrom(methods[i].getParameterTypes()[0])) continue;
        }
      }
      String name = methods[i].getName();
      if (name.indexOf("get") == 0) name = TextUtil.decapitalize(name.substring(3));

      TypeSpecPath col = new TypeSpecPath(BTypeSpec.make("baja:String"), name);

      acc.add(col);
    }
    return (TypeSpecPath[])acc.sort(new Comparator() {
        public int compare(Object o1, Object o2)
        {
          TypeSpecPath col1 = (TypeSpecPath)o1;
          TypeSpecPath col2 = (TypeSpecPath)o2;
          return col1.path.compareTo(col2.path);
        }
      }).trim();
  }
}
