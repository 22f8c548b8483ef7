// Stand-in for the host's Workbench (Niagara-style station framework): a manager's table, laid out but not shown.
package javax.baja.workbench.mgr;

import javax.baja.gx.RectGeom;
import javax.baja.sys.BComponent;
import javax.baja.workbench.component.table.BComponentTable;

public class BMgrTable
  extends BComponentTable
{
  BMgrTable(MgrModel model) { this.model = model; }

  public BAbstractManager getManager() { return model.manager; }

  public MgrColumn columnIndexToMgrColumn(int col) { return model.getColumns()[col]; }

  public BComponent getComponentAt(int row) { return model.getRows()[row]; }

  /** Rows are ROW_HEIGHT high; a column is as wide as its renderer's widest cell. */
  public RectGeom getCellBounds(int row, int col)
  {
    double x = 0;
    for (int i = 0; i < col; ++i) x += width(i);
    return new RectGeom(x, row * ROW_HEIGHT, width(col), ROW_HEIGHT);
  }

  private double width(int col)
  {
    MgrColumn c = columnIndexToMgrColumn(col);
    double w = 0;
    for (BComponent r : model.getRows()) w = Math.max(w, c.getCellRenderer().getPreferredCellWidth(c.cell(r)));
    return w;
  }

  static final double ROW_HEIGHT = 20;

  private final MgrModel model;
}
