// Stand-in for the host's look and feel (Niagara-style station framework): the table's brushes.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

public final class Theme
{
  public static Table table() { return TABLE; }

  public static final class Table
  {
    public BBrush getGridBrush() { return grid; }

    private final BBrush grid = BBrush.makeSolid(BColor.make(0xd0d0d0));
  }

  private static final Table TABLE = new Table();
}
