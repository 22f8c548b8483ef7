// Stand-in for the host's graphics (Niagara-style station framework): records what is drawn, no screen.
package javax.baja.gx;

import java.util.ArrayList;
import java.util.List;

public class Graphics
{
  /** Fills the whole area with brush. */
  public void fill(BBrush brush) { fill = brush; }

  public void drawString(String s, double x, double y) { drawn.add(s); }

  public void drawImage(BImage img, double x, double y) { drawn.add(img); }

  public BBrush getFill() { return fill; }

  /** The strings and images drawn, in order. */
  public List<Object> getDrawn() { return drawn; }

  public String toString()
  {
    StringBuilder b = new StringBuilder();
    for (Object o : drawn) b.append(b.length() == 0 ? "" : " ").append(o);
    return b.toString();
  }

  private BBrush fill;
  private final List<Object> drawn = new ArrayList<>();
}
