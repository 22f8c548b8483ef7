// Stand-in for the host's graphics (Niagara-style station framework): an RGB colour.
package javax.baja.gx;

public final class BColor
{
  public static final BColor white = make(0xffffff);

  public static BColor make(int rgb) { return new BColor(); }

  private BColor() {}
}
