// Stand-in for the host's Workbench (Niagara-style station framework): the rows and columns of a manager's table.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public abstract class MgrModel
{
  public MgrModel(BAbstractManager manager)
  {
    this.manager = manager;
    table = new BMgrTable(this);
  }

  public abstract Type[] getIncludeTypes();
  protected abstract MgrColumn[] makeColumns();

  public BComponent newInstance(MgrTypeInfo type) throws Exception { return type.newInstance(); }

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = MgrColumn.init(makeColumns(), manager);
    return columns;
  }

  /** The current value's child components of the included types. */
  public BComponent[] getRows()
  {
    List<BComponent> l = new ArrayList<>();
    for (BComponent c : manager.getCurrentValue().asComponent().getChildComponents())
      for (Type t : getIncludeTypes())
        if (c.getType().is(t)) { l.add(c); break; }
    return l.toArray(new BComponent[0]);
  }

  public BMgrTable getTable() { return table; }

  /** The table as text: the column names, then what each cell paints. */
  public String toText() { return MgrColumn.toText(getColumns(), getRows()); }

  final BAbstractManager manager;
  private final BMgrTable table;
  private MgrColumn[] columns;
}
