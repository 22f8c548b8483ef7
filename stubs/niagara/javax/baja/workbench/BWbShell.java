// Stand-in for the host's Workbench (Niagara-style station framework): a headless shell that records hyperlinks.
package javax.baja.workbench;

import javax.baja.ui.HyperlinkInfo;

public class BWbShell
{
  /** Goes to the hyperlink's ord: recorded as the last hyperlink, nothing is shown. */
  public void hyperlink(HyperlinkInfo info) { last = info; }

  public HyperlinkInfo getLastHyperlink() { return last; }

  private volatile HyperlinkInfo last;
}
