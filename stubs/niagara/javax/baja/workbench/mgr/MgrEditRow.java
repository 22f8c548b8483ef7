// Stand-in for the host's Workbench (Niagara-style station framework): a new component being edited before it is added.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class MgrEditRow
{
  MgrEditRow(BComponent component)
  {
    this.component = component;
    name = component.getType().getTypeName();
  }

  public void setName(String name) { this.name = name; }

  /** Sets value on the new component along the column's property path. */
  public void setCell(MgrColumn column, BValue value) { column.set(component, value); }

  /** Adds the component to the manager's current value under the name, numbered if taken. */
  BComponent commit(BAbstractManager m)
  {
    BComponent parent = m.getCurrentValue().asComponent();
    String n = name;
    for (int i = 1; parent.getSlot(n) != null; ++i) n = name + i;
    parent.add(n, component);
    return component;
  }

  private final BComponent component;
  private String name;
}
