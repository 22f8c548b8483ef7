// Stand-in for the host's Workbench (Niagara-style station framework): a table whose rows are components.
package javax.baja.workbench.component.table;

import javax.baja.sys.BComponent;

public abstract class BComponentTable
{
  public abstract BComponent getComponentAt(int row);
}
