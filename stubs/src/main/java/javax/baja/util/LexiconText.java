// Stand-in for the host framework's LexiconText.
package javax.baja.util;

import javax.baja.sys.BModule;

/**
 * A text to look up in a module's lexicon when it is shown.
 */
public final class LexiconText
{
  public static LexiconText make(BModule module, String key) { return new LexiconText(module.getModuleName(), key); }

  private LexiconText(String module, String key)
  {
    this.module = module;
    this.key = key;
  }

  public String getText() { return Lexicon.make(module).getText(key); }
  public String toString() { return getText(); }

  private final String module;
  private final String key;
}
