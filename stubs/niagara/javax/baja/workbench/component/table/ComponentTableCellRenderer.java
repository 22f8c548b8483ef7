// Stand-in for the host's Workbench (Niagara-style station framework): paints a cell's value as text.
package javax.baja.workbench.component.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;
import javax.baja.sys.BObject;
import javax.baja.ui.table.TableCellRenderer;

public class ComponentTableCellRenderer
  implements TableCellRenderer
{
  public BBrush getBackground(Cell cell) { return BACKGROUND; }

  /** 4 px padding each side, 7 px a character. */
  public double getPreferredCellWidth(Cell cell) { return 4 + 7 * text(cell).length() + 4; }

  public void paintCellBackground(Graphics g, Cell cell) { g.fill(getBackground(cell)); }

  public void paintCell(Graphics g, Cell cell)
  {
    paintCellBackground(g, cell);
    g.drawString(text(cell), 4, cell.height - 6);
  }

  private static String text(Cell cell)
  {
    Object v = cell.value;
    return v instanceof BObject ? ((BObject)v).toString(null) : v == null ? "" : v.toString();
  }

  private static final BBrush BACKGROUND = BBrush.makeSolid(BColor.white);
}
