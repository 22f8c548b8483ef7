// Stand-in for the host's graphics (Niagara-style station framework): an image named by its file.
package javax.baja.gx;

import javax.baja.sys.BIcon;

public final class BImage
{
  /** The image of an icon; a null icon gives the null image. */
  public static BImage make(BIcon icon) { return make(icon == null ? "" : icon.toString()); }

  public static BImage make(String ord) { return new BImage(ord); }

  private BImage(String ord) { this.ord = ord; }

  public boolean isNull() { return ord.isEmpty(); }

  public String toString() { return ord; }

  private final String ord;
}
