// Stand-in for the host's simple values (Niagara-style station framework): a list of names.
package javax.baja.util;

import javax.baja.sys.BSimple;

public final class BNameList
  extends BSimple
{
  public static BNameList make(String... names) { return new BNameList(); }

  private BNameList() {}
}
