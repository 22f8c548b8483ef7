// Stand-in for the host's graphics (Niagara-style station framework): records what is drawn, no screen.
package javax.baja.gx;

import java.util.ArrayList;
import java.util.List;

public class Graphics
{
  /** Fills the whole area with brush: nothing to show headless. */
  public void fill(BBrush brush) {}

  public void drawString(String s, double x, double y) { drawn.add(s); }

  public void drawImage(BImage img, double x, double y) { drawn.add(img); }

  public String toString()
  {
    StringBuilder b = new StringBuilder();
    for (Object o : drawn) b.append(b.length() == 0 ? "" : " ").append(o);
    return b.toString();
  }

  private final List<Object> drawn = new ArrayList<>();
}
