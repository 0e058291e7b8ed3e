// Stand-in for the host framework's Lexicon.
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.baja.sys.Sys;

/**
 * A module's texts, read from "modules/NAME/lexicon.properties"; a missing key gives the key.
 */
public final class Lexicon
{
  public static synchronized Lexicon make(String module)
  {
    return cache.computeIfAbsent(module, Lexicon::new);
  }

  public static Lexicon make(Class<?> cls)
  {
    return make(Sys.getModuleForClass(cls).getModuleName());
  }

  private Lexicon(String module)
  {
    this.module = module;
    // One properties file per module is read, with no choice by locale, unlike the host framework,
    // whose lexicon texts depend on the user's language.
    InputStream in = Lexicon.class.getClassLoader().getResourceAsStream("modules/" + module + "/lexicon.properties");
    if (in != null)
    {
      try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8))
      {
        props.load(r);
      }
      catch (IOException e)
      {
        throw new IllegalStateException("cannot read lexicon of " + module, e);
      }
    }
  }

  public String get(String key) { return props.getProperty(key); }

  public String getText(String key) { return props.getProperty(key, key); }

  /**
   * The text with its {0}, {1}... replaced by the arguments.
   */
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }

  private static final Map<String, Lexicon> cache = new HashMap<>();
  private final String module;
  private final Properties props = new Properties();
}
