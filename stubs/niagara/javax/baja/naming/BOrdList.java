// Stand-in for the host's naming (Niagara-style station framework): a list of ords.
package javax.baja.naming;

import javax.baja.sys.BSimple;

public final class BOrdList
  extends BSimple
{
  public static BOrdList make(BOrd... ords) { return new BOrdList(); }

  private BOrdList() {}
}
