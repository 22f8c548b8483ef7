// Stand-in for the host's Workbench (Niagara-style station framework): a column of a manager's table.
package javax.baja.workbench.mgr;

import javax.baja.gx.Graphics;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;

public abstract class MgrColumn
{
  /** The flags (editable, shown) only matter on a screen. */
  public MgrColumn(String name, int flags) { this.name = name; }

  public String getDisplayName() { return name; }

  public BAbstractManager getManager() { return manager; }

  /** The column's value for a row. */
  public abstract Object get(Object row);

  public void set(Object row, BValue value) { throw new UnsupportedOperationException(name + " is not editable"); }

  public TableCellRenderer getCellRenderer() { return DEFAULT; }

  /** What the column's renderer paints for the row, as text. */
  public String toText(Object row)
  {
    Graphics g = new Graphics();
    getCellRenderer().paintCell(g, cell(row));
    return g.toString();
  }

  TableCellRenderer.Cell cell(Object row) { return new TableCellRenderer.Cell(get(row), BMgrTable.ROW_HEIGHT); }

  static MgrColumn[] init(MgrColumn[] cols, BAbstractManager m)
  {
    for (MgrColumn c : cols) c.manager = m;
    return cols;
  }

  /** Header line, then one line a row; cells separated by " | ". */
  static String toText(MgrColumn[] cols, Object[] rows)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < cols.length; ++i) b.append(i == 0 ? "" : " | ").append(cols[i].getDisplayName());
    for (Object r : rows)
    {
      b.append('\n');
      for (int i = 0; i < cols.length; ++i) b.append(i == 0 ? "" : " | ").append(cols[i].toText(r));
    }
    return b.toString();
  }

  public static class Name extends MgrColumn
  {
    public Name() { super("Name", 0); }
    public Object get(Object row) { return ((BComplex)row).getName(); }
  }

  public static class Type extends MgrColumn
  {
    public Type() { super("Type", 0); }
    public Object get(Object row) { return ((BObject)row).getType(); }
  }

  public static class ToString extends MgrColumn
  {
    public ToString(String name, int flags) { super(name, flags); }
    public Object get(Object row) { return ((BObject)row).toString(null); }
  }

  public static class Path extends MgrColumn
  {
    public Path(int flags) { super("Path", flags); }
    public Object get(Object row) { return ((BComplex)row).toPathString(); }
  }

  /** The value at the end of a property path from the row; null where the row has no such property. */
  public static class PropPath extends MgrColumn
  {
    public PropPath(Property[] path, int flags)
    {
      super(path[path.length - 1].getName(), flags);
      this.path = path;
    }

    public Object get(Object row)
    {
      Object v = row;
      for (Property p : path) v = v instanceof BComplex ? ((BComplex)v).get(p) : null;
      return v;
    }

    public void set(Object row, BValue value)
    {
      BComplex c = (BComplex)row;
      for (int i = 0; i < path.length - 1; ++i) c = (BComplex)c.get(path[i]);
      c.set(path[path.length - 1], value);
    }

    private final Property[] path;
  }

  public static class Prop extends PropPath
  {
    public Prop(Property p) { this(p, 0); }
    public Prop(Property p, int flags) { super(new Property[] { p }, flags); }
  }

  private static final TableCellRenderer DEFAULT = new ComponentTableCellRenderer();

  private final String name;
  private BAbstractManager manager;
}
