// Stand-in for the host's simple values (Niagara-style station framework): a int.
package javax.baja.sys;

public final class BInteger
  extends BSimple
  implements BINumeric
{
  public static BInteger make(int v) { return new BInteger(v); }

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }
  public double getNumeric() { return v; }
  public boolean equals(Object o) { return o instanceof BInteger && Integer.compare(((BInteger)o).v, v) == 0; }
  public int hashCode() { return Integer.hashCode(v); }
  public String toString() { return String.valueOf(v); }

  public static final BInteger DEFAULT = make(0);

  private final int v;
}
