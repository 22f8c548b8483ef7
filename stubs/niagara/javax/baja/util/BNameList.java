// Stand-in for the host's simple values (Niagara-style station framework): a list of names.
package javax.baja.util;

import javax.baja.sys.BSimple;

public final class BNameList
  extends BSimple
{
  public static BNameList make(String... names) { return new BNameList(names.clone()); }

  private BNameList(String[] names) { this.names = names; }

  public boolean equals(Object o) { return o instanceof BNameList && java.util.Arrays.equals(((BNameList)o).names, names); }
  public int hashCode() { return java.util.Arrays.hashCode(names); }
  public String toString() { return String.join(",", names); }

  private final String[] names;
}
