/*
 * Pairs a type spec with a slot path and a display alias, optionally with a default query filter
 * or an expression. Each constructor stores the type spec and path, then sets the alias through
 * setDefaultDisplayName, either from a given display name or from the module lexicon keyed by the
 * path. Only the type spec, path and alias survive the '!'-separated encoding.
 */
package com.tridium.queryTable;

import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.status.BStatus;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

public class TypeSpecPath
{

  /**
   * Must stay declared above the constants. Static fields initialize in textual order, and each
   * constant's constructor looks up its alias here, so a later declaration would leave this null
   * at that point.
   */
  public static final Lexicon lex=Lexicon.make(Sys.getModuleForClass(TypeSpecPath.class).getModuleName());

  public static final TypeSpecPath NAME=new TypeSpecPath(BString.TYPE.getTypeSpec(),"name");

  public static final TypeSpecPath DISPLAY_NAME=new TypeSpecPath(BString.TYPE.getTypeSpec(),"displayName");

  public static final TypeSpecPath TO_DISPLAY_PATH_STRING=new TypeSpecPath(BString.TYPE.getTypeSpec(),"toDisplayPathString");

  /**
   * The whole dotted path, not its last segment, is the lexicon key for the alias.
   */
  public static final TypeSpecPath PARENT_TO_DISPLAY_PATH_STRING=new TypeSpecPath(BString.TYPE.getTypeSpec(),"parent.toDisplayPathString");
  
  public static final TypeSpecPath STATUS=new TypeSpecPath(BStatus.TYPE.getTypeSpec(),"status");

  public static final TypeSpecPath SLOT_PATH=new TypeSpecPath(BString.TYPE.getTypeSpec(),"slotPath");

  public static final TypeSpecPath PARENT_COMPONENT_SLOT_PATH=new TypeSpecPath(BString.TYPE.getTypeSpec(),"parentComponent.slotPath");

  public static final TypeSpecPath PARENT_NAME=new TypeSpecPath(BString.TYPE.getTypeSpec(),"parent.name");

  public BTypeSpec typeSpec;
  
  public String path;
  
  public String alias;
  
  public BIQueryFilter defaultFilter;
  
  public BExpression function;

  public TypeSpecPath(Property property)
  {
    // The property's default display name, taken with a null context, becomes the alias, so the
    // lexicon is consulted only when that name is null.
    this(property.getType().getTypeSpec(),property.getName(),property.getDefaultDisplayName(null));
  }
  
  public TypeSpecPath(BTypeSpec typeSpec,String slotPath)
  {
    this.typeSpec=typeSpec;
    this.path=slotPath;
    setDefaultDisplayName(slotPath);
  }
  
  public TypeSpecPath(BTypeSpec typeSpec,String path, String displayName)
  {
    this.typeSpec=typeSpec;
    this.path=path;
    setDefaultDisplayName(path,displayName);
  }
  
  /**
   * Only this constructor sets function, and only the next one sets defaultFilter; every other
   * constructor leaves both null.
   */
  public TypeSpecPath(BTypeSpec typeSpec,String path, String displayName,BExpression function)
  {
    this.typeSpec=typeSpec;
    this.function=function;
    this.path=path;
    setDefaultDisplayName(path,displayName);
  }
  
  public TypeSpecPath(BTypeSpec typeSpec,String path,String displayName, BIQueryFilter defaultFilter)
  {
    this.typeSpec=typeSpec;
    this.defaultFilter=defaultFilter;
    this.path=path;
    setDefaultDisplayName(path,displayName);
  }

  public void setDefaultDisplayName(String path)
  {
    setDefaultDisplayName(path, null);
  }
  
  /**
   * A non-null display name becomes the alias verbatim, without a lexicon lookup; only a null one
   * makes the path itself the lexicon key.
   */
  public void setDefaultDisplayName(String path, String displayName)
  {
    if(displayName!=null) this.alias=displayName;
    else this.alias=lex.getText(path);
  }

  public String toString()
  {
    // The alias can be null only if the lexicon lookup yields null or the public field is
    // reassigned.
    if(alias==null) throw new IllegalStateException("alias must not be null");
    return alias;
  }

  public String encodeToString()
  {
    // For NAME this gives the type spec's string, then "!name!", then its alias; function and
    // defaultFilter are not written.
    return typeSpec+"!"+path+"!"+alias;
  }

  /**
   * Needs at least three '!'-separated parts, so no part may contain '!'. For example,
   * "spec!parent.name!Parent" decodes to path "parent.name" and alias "Parent". The alias goes
   * back in as displayName, so it is kept unchanged.
   */
  public static TypeSpecPath decodeFromString(String s)
  {
    String[] parts=TextUtil.split(s,'!');
    // Parts past the third are ignored, and fewer than three throw ArrayIndexOutOfBoundsException.
    return new TypeSpecPath(BTypeSpec.make(parts[0]),parts[1],parts[2]);
  }

}
