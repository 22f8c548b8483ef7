// Stand-in for the host's text formats (Niagara-style station framework): "%a.b%" paths from a base.
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;

public final class BFormat
  extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  public String format(Object base) { return format(pattern, base); }

  /**
   * Replaces each %a.b.c% by walking from base: "parent" goes to the parent, "name" gives the
   * slot name, any other word the value of that property.
   */
  public static String format(String pattern, Object base)
  {
    StringBuilder out = new StringBuilder();
    String[] parts = pattern.split("%", -1);
    for (int i = 0; i < parts.length; ++i)
    {
      if (i % 2 == 0) { out.append(parts[i]); continue; }
      Object cur = base;
      for (String t : parts[i].split("\\."))
      {
        if (!(cur instanceof BComplex)) throw new IllegalArgumentException("Cannot format %" + parts[i] + "%: " + t);
        BComplex c = (BComplex)cur;
        cur = t.equals("parent") ? c.getParent() : t.equals("name") ? c.getName() : c.get(t);
      }
      out.append(cur);
    }
    return out.toString();
  }

  public String toString() { return pattern; }

  private final String pattern;
}
