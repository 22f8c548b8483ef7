// Stand-in for the host's naming (Niagara-style station framework): a list of ords.
package javax.baja.naming;

import javax.baja.sys.BSimple;

public final class BOrdList
  extends BSimple
{
  public static BOrdList make(BOrd... ords) { return new BOrdList(ords.clone()); }

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public boolean equals(Object o) { return o instanceof BOrdList && java.util.Arrays.equals(((BOrdList)o).ords, ords); }
  public int hashCode() { return java.util.Arrays.hashCode(ords); }
  public String toString() { return java.util.Arrays.toString(ords); }

  private final BOrd[] ords;
}
