// Stand-in for the host's simple values (Niagara-style station framework): an int.
package javax.baja.sys;

public final class BInteger
  extends BSimple
  implements BINumeric
{
  public static BInteger make(int v) { return new BInteger(v); }

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }
  public String toString() { return String.valueOf(v); }

  private final int v;
}
