// Stand-in for the host's simple values (Niagara-style station framework): a boolean.
package javax.baja.sys;

public final class BBoolean
  extends BSimple
  implements BIBoolean
{
  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }
  public String toString() { return String.valueOf(b); }

  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  private final boolean b;
}
