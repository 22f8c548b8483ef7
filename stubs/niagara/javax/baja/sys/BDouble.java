// Stand-in for the host's simple values (Niagara-style station framework): a double.
package javax.baja.sys;

public final class BDouble
  extends BSimple
  implements BINumeric
{
  public static BDouble make(double v) { return new BDouble(v); }

  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }

  public static final BDouble DEFAULT = make(0);

  private final double v;
}
