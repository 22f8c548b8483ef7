// Stand-in for the host's user interface (Niagara-style station framework): a mouse event at a point.
package javax.baja.ui.event;

public class BMouseEvent
{
  public BMouseEvent(double x, double y) { this.x = x; this.y = y; }

  public double getX() { return x; }

  private final double x, y;
}
