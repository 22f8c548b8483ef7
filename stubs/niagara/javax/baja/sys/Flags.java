// Stand-in for the host's object model (Niagara-style station framework): slot flag bits.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int TRANSIENT = 2;
  public static final int HIDDEN = 4;
  public static final int ASYNC = 16;
}
