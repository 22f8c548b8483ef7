// Stand-in for the host's user interface (Niagara-style station framework): paints a table's cells.
package javax.baja.ui.table;

import javax.baja.gx.Graphics;

public interface TableCellRenderer
{
  double getPreferredCellWidth(Cell cell);

  void paintCell(Graphics g, Cell cell);

  /** A cell to paint: its value and its height. */
  class Cell
  {
    public Cell(Object value, double height) { this.value = value; this.height = height; }

    public final Object value;
    public final double height;
  }
}
