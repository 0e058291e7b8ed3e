/*
 * Supplies the columns a query table shows for a query's row type: the default visible columns,
 * the hidden columns added alongside them, and the projection column built for each TypeSpecPath.
 * It is an agent, so QueryUtil.getProvider can pick a registered subclass for a row type or fall
 * back to a plain instance. The query-taking column methods read the row type through
 * QueryUtil.getRowType, so a query with no extent resolves against BTypeSpec.DEFAULT.
 */
package com.tridium.queryTable;

import com.tridium.query.BProjCol;
import com.tridium.query.expression.BField;

import javax.baja.agent.BIAgent;
import javax.baja.naming.SlotPath;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.status.BIStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

public class BColumnsProvider extends BComponent
    implements BIAgent
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BColumnsProvider.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static final Lexicon lex = Lexicon.make(Sys.getModuleForClass(BColumnsProvider.class).getModuleName());
  /**
   * Slot name under which makeColumn stores a column's default filter; QueryUtil.hasDefaultFilters
   * scans columns for this slot.
   */
  public static final String DEFAULT_FILTER = "defaultFilter";

  /**
   * Order is display name first, then for a concrete row type each property flagged summary on a
   * new instance of that type, then the display path string last. An abstract type gets no
   * instance, only the two fixed columns. For example, a concrete type with two summary properties
   * yields four columns.
   */
  public TypeSpecPath[] getDefaultColumns(BQuery query) {
    BTypeSpec spec = QueryUtil.getRowType(query);
    Type type = spec.getResolvedType();

    Array result = new Array(TypeSpecPath.class);
    if (!type.isAbstract())
    {
      result.add(TypeSpecPath.DISPLAY_NAME);

      // The row type must produce a BComplex instance, or this cast throws ClassCastException.
      BComplex c = (BComplex)spec.getInstance();
      Property p[] = c.getPropertiesArray();
      for (int i = 0; i < p.length; i++)
      {
        if (Flags.isSummary(c, p[i]))
          result.add(new TypeSpecPath(p[i]));
      }
    }
    else
    {
      result.add(TypeSpecPath.DISPLAY_NAME);
    }
    result.add(TypeSpecPath.TO_DISPLAY_PATH_STRING);
    return (TypeSpecPath[])result.trim();
  }
  /**
   * The spec-only overload always throws; callers must pass the query so the row type comes from
   * its extent.
   */
  public final TypeSpecPath[] getHiddenColumns(BTypeSpec spec) { throw new IllegalStateException("use query"); }

  /**
   * A type that is both BIStatus and BComponent gets STATUS and SLOT_PATH; a non-component type
   * gets the parent slot path, parent name and name instead of a slot path.
   */
  public TypeSpecPath[] getHiddenColumns(BQuery query) {
    BTypeSpec spec = QueryUtil.getRowType(query);

    Array result = new Array(TypeSpecPath.class);
    if (spec.getResolvedType().is(BIStatus.TYPE)) result.add(TypeSpecPath.STATUS);
    if (spec.getResolvedType().is(BComponent.TYPE)) result.add(TypeSpecPath.SLOT_PATH);
    else
    {
      result.add(TypeSpecPath.PARENT_COMPONENT_SLOT_PATH);
      result.add(TypeSpecPath.PARENT_NAME);
      result.add(TypeSpecPath.NAME);
    }
    return (TypeSpecPath[])result.trim();
  }
  /**
   * Uses the column's function when set, otherwise a BField on its path. The alias falls back to
   * the escaped path, the typeSpec slot is added in both branches, and a defaultFilter slot is
   * added only when one is present.
   */
  public BProjCol makeColumn(TypeSpecPath col, BQuery q) {
    String slotPath = SlotPath.escape(col.path);

    if (col.function != null)
    {
      BProjCol projCol = new BProjCol(col.function);
      if (col.alias != null)
        projCol.setAlias(col.alias);
      else
        projCol.setAlias(slotPath);
      projCol.add("typeSpec", col.typeSpec);
      if (col.defaultFilter != null)
        projCol.add(DEFAULT_FILTER, (BValue)col.defaultFilter);
      return projCol;
    }
    else
    {
      BField f = new BField(col.path);
      BProjCol projCol = new BProjCol(f);

      if (col.alias != null)
        projCol.setAlias(col.alias);
      else
        projCol.setAlias(slotPath);
      projCol.add("typeSpec", col.typeSpec);
      if (col.defaultFilter != null)
        projCol.add(DEFAULT_FILTER, (BValue)col.defaultFilter);

      return projCol;
    }
  }
  /**
   * -1 means no default sort column.
   */
  public int getDefaultSortColumnIndex(BQuery query) { return -1; }

  /**
   * The row type spec string is escaped so the key can serve as a slot name.
   */
  public String getOptionsKey(BQuery q) {
    String result = QueryUtil.getRowType(q).toString();
    return SlotPath.escape(result);
  }
  /**
   * Get the first visible column index whose type spec is BAbsTime.
   */
  public static int getDefaultSortColumnIndexForFirstTimestamp(BQuery query)
  {
    // The index counts hidden columns too, so it is a position in the full column array. Each
    // column must carry a typeSpec slot, as makeColumn adds, or the equals call meets null.
    BProjectionColumn cols[] = query.getProjection().getProjectionColumns();
    for (int i = 0; i < cols.length; i++)
    {
      if (!Flags.isHidden(query.getProjection(), cols[i].getPropertyInParent()))
      {
        if (cols[i].get("typeSpec").equals(BAbsTime.TYPE.getTypeSpec())) return i;
      }
    }
    return -1;
  }
}
