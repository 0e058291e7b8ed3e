/*
 * Edits a type spec value as two linked drop-downs, one for a module and one for a type within it.
 * getTabs reads the current spec and the op's facets, filters each registry module's types through
 * loadTypes, and wraps the module list and the chosen module's type list as enum tabs. write, save
 * and ModuleChange.handle each call getTabs again rather than keeping state between requests. When
 * the module drop-down changes in the browser, ModuleChange answers with script that refills the
 * type drop-down. save checks the submitted pair against the chosen module's type list if it does
 * not resolve.
 */
package com.tridium.queryTable.hx;

import com.tridium.hx.fieldeditors.BHxEnumFE;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.tab.HxTabUtil;
import com.tridium.smartTableHx.tab.Tab;

import javax.baja.hx.BHxFieldEditor;
import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.registry.ModuleInfo;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.SortUtil;

/**
 * BHxTypeSpecFE edits a BTypeSpec as a module drop-down and a type drop-down.
 */
public class BHxTypeSpecFE
    extends BHxFieldEditor
{
  /**
   * Single shared editor; each instance registers its own ModuleChange command in the constructor.
   */
  public static final BHxTypeSpecFE INSTANCE = new BHxTypeSpecFE();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxTypeSpecFE.class);
  
  /**
   * Facet name that, when true, limits the type list to subtypes of BComplex; complexOnlyFacets is
   * a prebuilt facet set that switches it on.
   */
  public static final String COMPLEX_ONLY = "complexOnly";
  public static final BFacets complexOnlyFacets = BFacets.make(COMPLEX_ONLY, true);
  
  /**
   * Builds the module tab at index 0 and the type tab at index 1 from the op's current spec;
   * write, save and ModuleChange rely on this order. Each call rescans the registry's modules and
   * filters their types.
   */
  public Tab[] getTabs(HxOp op)
  {
    BTypeSpec spec = (BTypeSpec)op.get();
    // An unset spec is shown as BComponent, so the editor starts on that type's module and name.
    if (spec == BTypeSpec.DEFAULT) spec = BComponent.TYPE.getTypeSpec();

    boolean allowNull = false;
    boolean showAbstract = false;

    TypeInfo targetType = BObject.TYPE.getTypeInfo();
    if (op.getFacets() != null)
    {
      allowNull = op.getFacets().getb("allowNull", allowNull);
      showAbstract = op.getFacets().getb("showAbstract", showAbstract);
      String typeName = op.getFacets().gets("targetType", targetType.toString());
      targetType = Sys.getRegistry().getType(typeName);
    }
    // Both indexes default to 0, the first entry of their lists, when the spec's module or type is
    // not found.
    int moduleSelection = 0;
    int typeSelection = 0;
    String[] select = null;

    Array moduleNames = new Array(String.class);
    ModuleInfo[] moduleInfos = Sys.getRegistry().getModules();
    for (int i = 0; i < moduleInfos.length; i++)
    {
      // A module is listed only if it has types and at least one passes the loadTypes filter, so
      // moduleSelection indexes the filtered list, not moduleInfos.
      if (moduleInfos[i].getTypes().length > 0)
      {
        String[] moduleTypeNames = loadTypes(moduleInfos[i].getModuleName(), op);
        if (moduleTypeNames.length > 0)
        {
          if (moduleInfos[i].getModuleName().equals(spec.getModuleName()))
          {
            moduleSelection = moduleNames.size();
            select = moduleTypeNames;
          }
          moduleNames.add(moduleInfos[i].getModuleName());
        }
      }
    }
  
    // typeSelection becomes the position of the spec's type name in its module's sorted list; if
    // the name is absent it stays 0.
    if (select != null)
    {
      for (int i = 0; i < select.length; i++)
      {
        if (select[i].equals(spec.getTypeName())) typeSelection = i;
      }
    }
    else
    {
      // When the spec's module is not listed, the type list falls back to the baja module's types
      // while the module drop-down stays on index 0.
      select = loadTypes("baja", op);
    }

    BEnumRange moduleRange = BEnumRange.make((String[])moduleNames.trim());

    HxOp moduleOp = op.make("module",
      BDynamicEnum.make(moduleSelection, moduleRange),
      BFacets.make("range", moduleRange));
    
    // The module and type drop-downs both become readonly when the op cannot be written.
    if (!op.canWrite()) moduleOp.setReadonly(true);
    
    Tab[] tabs = new Tab[2];
    tabs[0] = new Tab(BHxEnumFE.INSTANCE, "module", moduleOp); 

    BEnumRange typeRange = BEnumRange.make(select);

    HxOp typeOp = op.make("type",
      BDynamicEnum.make(typeSelection, typeRange),
      BFacets.make("range", typeRange));
    
    if (!op.canWrite()) typeOp.setReadonly(true);

    tabs[1] = new Tab(BHxEnumFE.INSTANCE, "type", typeOp); 

    return tabs;
  }

  /**
   * Returns the sorted type names of one module that pass the op's facets: a type is kept if it is
   * concrete or showAbstract is set, if it is an interface or a subtype of targetType, and, when
   * complexOnly is set, if it is a BComplex subtype. For example, with complexOnly true a concrete
   * non-complex type that extends targetType is dropped.
   */
  private final String[] loadTypes(String moduleName, HxOp op)
  {
    boolean allowNull = false;
    boolean showAbstract = false;
    boolean complexOnly = false;
    TypeInfo targetType = BObject.TYPE.getTypeInfo();
    if (op.getFacets() != null)
    {
      allowNull = op.getFacets().getb("allowNull", allowNull);
      showAbstract = op.getFacets().getb("showAbstract", showAbstract);
      String typeName = op.getFacets().gets("targetType", targetType.toString());
      targetType = Sys.getRegistry().getType(typeName);
      complexOnly = op.getFacets().getb(COMPLEX_ONLY, complexOnly);
    }

    TypeInfo[] types = Sys.getRegistry().getModule(moduleName).getTypes();
    Array typeNames = new Array(String.class);

    for (int j = 0; j < types.length; j++)
    {
      if (!types[j].isAbstract() || showAbstract)
      {
        if (types[j].isInterface() || types[j].is(targetType))
        {
          if (types[j].is(BComplex.TYPE) || !complexOnly)
          {
            typeNames.add(types[j].getTypeName());
          }
        }
      }
    }

    String[] list = (String[])typeNames.trim();
    // Sorting fixes each name's position, and getTabs uses that position as the selected ordinal.
    SortUtil.sort(list);
    return list;
  }

  /**
   * Renders the module and type tabs side by side and loads select.js, whose clearSelect and
   * addToSelect functions are called by the ModuleChange script.
   */
  public void write(HxOp op)
      throws Exception
  {
    op.addJavaScript("module://queryTable/rc/select.js");

    HtmlWriter out = op.getHtmlWriter();

    Tab[] tabs = getTabs(op);
    tabs[0].write(); // module
    out.w("&nbsp;");
    tabs[1].write(); // type

    // Asks HxTabUtil to fire the moduleChange event, identified by its id and this editor's path,
    // when the module field's value changes.
    HxTabUtil.addEvent("change", HxTabUtil.FIRE_EVENT, !HxTabUtil.CALL_NOW, tabs[0].op.scope("value"), op.getPath(), moduleChange.getId(), op);

  }

  /**
   * Joins the two selected tags as module:type; for example, a module tag m and a type tag T give
   * the spec m:T.
   */
  public BObject save(HxOp op)
      throws Exception
  {
    Tab[] tabs = getTabs(op);
    BDynamicEnum module = (BDynamicEnum)tabs[0].save();
    BDynamicEnum type = (BDynamicEnum)tabs[1].save();

    BTypeSpec result = BTypeSpec.make(module.getTag() + ':' + type.getTag());

    // Resolving checks the pair, because the type tab's range was built from the module of the
    // value op currently holds, which can differ from the module just picked.
    try
    {
      result.getResolvedType();
    }
    catch (Exception e)
    {
      // Rebuilds the tabs for a spec that names only the chosen module, so the type tag is looked
      // up in that module's list.
      tabs = getTabs(op.make("test", BTypeSpec.make(module.getTag() + ':'), op.getFacets()));
      type = (BDynamicEnum)tabs[1].save();
      result = BTypeSpec.make(module.getTag() + ':' + type.getTag());
    }
    return result;
  }

  /**
   * Event handler for a module change; it rewrites the type drop-down in the page with script
   * instead of rendering HTML.
   */
  public class ModuleChange
      extends SmartCommand
  {
    public String getName(HxOp op)
    {
      return "moduleChange";
    }

    public BCommandEnablePolicy getEnablePolicy()
    {
      return BCommandEnablePolicy.always;
    }

    public void handle(HxOp op)
        throws Exception
    {
      Tab[] tabs = getTabs(op);
      BDynamicEnum moduleEnum = (BDynamicEnum)tabs[0].save();
      // A spec holding only the module name makes getTabs list that module's types with selection
      // 0.
      tabs = getTabs(op.make("test", BTypeSpec.make(moduleEnum.getTag() + ':'), op.getFacets()));
      BDynamicEnum typeEnum = (BDynamicEnum)tabs[1].op.get();

      BEnumRange range = typeEnum.getRange();

      HtmlWriter out = op.getHtmlWriter();

      // The script first empties the browser's type select, then adds one option per range
      // ordinal, labelled with its tag.
      out.w("select.clearSelect('").w(op.scope("type.value")).w("');");
      int[] ordinals = range.getOrdinals();

      for (int i = 0; i < ordinals.length; i++)
      {
        out.w("select.addToSelect('").w(op.scope("type.value")).w("','").w(ordinals[i]).w("','").w(range.getTag(ordinals[i])).w("');");
        // The first option becomes the form value, so a save right after a module change submits a
        // type from the new module's list; an empty range sets nothing.
        if (i == 0)
        {
          SmartCommand.setFormValue(op.scope("type.value"), "" + ordinals[i], op);
        }
      }
    }

    public ModuleChange(BHxView view)
    {
      super(view);
    }
  }

  /**
   * Created during instance initialisation, before the constructor body runs, so it is non-null
   * when registerEvent receives it.
   */
  private SmartCommand moduleChange = new ModuleChange(this);

  public BHxTypeSpecFE()
  {
    // Registration lets the change event wired in write reach ModuleChange.
    registerEvent(moduleChange);
  }
}
