// Stand-in for the host's graphics (Niagara-style station framework): an RGB colour.
package javax.baja.gx;

public final class BColor
{
  public static final BColor white = make(0xffffff);

  public static BColor make(int rgb) { return new BColor(rgb); }

  private BColor(int rgb) { this.rgb = rgb; }

  public String toString() { return String.format("#%06x", rgb); }

  private final int rgb;
}
