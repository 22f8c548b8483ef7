// Stand-in for the host's simple values (Niagara-style station framework): named value metadata.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
  extends BSimple
  implements Context
{
  public static BFacets make(String key, BObject v) { BFacets f = new BFacets(); f.map.put(key, v); return f; }
  public static BFacets make(String key, boolean v) { return make(key, BBoolean.make(v)); }

  /** The text a boolean shows for true and for false. */
  public static BFacets makeBoolean(String trueText, String falseText)
  {
    BFacets f = make("trueText", BString.make(trueText));
    f.map.put("falseText", BString.make(falseText));
    return f;
  }

  /** a with b's keys added or replaced. */
  public static BFacets make(BFacets a, BFacets b)
  {
    BFacets f = new BFacets();
    f.map.putAll(a.map);
    f.map.putAll(b.map);
    return f;
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }
  public String toString() { return map.toString(); }

  public static final BFacets NULL = new BFacets();

  private final Map<String, BObject> map = new LinkedHashMap<>();
}
