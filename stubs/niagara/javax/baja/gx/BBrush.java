// Stand-in for the host's graphics (Niagara-style station framework): a paint, here a solid colour.
package javax.baja.gx;

public final class BBrush
{
  public static BBrush makeSolid(BColor color) { return new BBrush(); }

  private BBrush() {}
}
