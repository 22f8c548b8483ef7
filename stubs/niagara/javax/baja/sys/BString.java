// Stand-in for the host's simple values (Niagara-style station framework): a string.
package javax.baja.sys;

public final class BString
  extends BSimple
{
  public static BString make(String s) { return s.isEmpty() ? DEFAULT : new BString(s); }

  private BString(String s) { this.s = s; }

  public String toString() { return s; }

  public static final BString DEFAULT = new BString("");

  private final String s;
}
