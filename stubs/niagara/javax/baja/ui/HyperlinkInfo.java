// Stand-in for the host's user interface (Niagara-style station framework): where a hyperlink goes.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BMouseEvent;

public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord, BMouseEvent event) { this.ord = ord; }

  public BOrd getOrd() { return ord; }

  private final BOrd ord;
}
