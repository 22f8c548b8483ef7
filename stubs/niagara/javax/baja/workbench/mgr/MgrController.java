// Stand-in for the host's Workbench (Niagara-style station framework): a manager's commands.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;

public abstract class MgrController
{
  public MgrController(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  /** Discover: subclasses submit their job here; nothing to show headless. */
  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }

  /**
   * Add: model.newInstance of the learn's type number type for discovered, filled by learn.toRow,
   * added to the current value as name (null: the name toRow gave).
   */
  public BComponent doAdd(Object discovered, int type, String name) throws Exception
  {
    MgrLearn l = manager.getLearn();
    MgrEditRow row = new MgrEditRow(manager.getModel().newInstance(l.toTypes(discovered)[type]));
    l.toRow(discovered, row);
    if (name != null) row.setName(name);
    return row.commit(manager);
  }

  /** A double-clicked row hyperlinks to its component. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    manager.getWbShell().hyperlink(new HyperlinkInfo(table.getComponentAt(row).getNavOrd(), event));
  }

  private final BAbstractManager manager;
}
