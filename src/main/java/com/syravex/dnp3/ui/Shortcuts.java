package com.syravex.dnp3.ui;

import com.tridium.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.baja.control.BPointExtension;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

/**
 * <code>Shortcuts</code> is a manager column showing icons that
 * hyperlink to a component and, for devices, its extensions.
 *
 */
public class Shortcuts
    extends MgrColumn
{

    public Shortcuts()
    {
        // Column header text is "Shortcuts".
        super("Shortcuts", 0);
    }

   /**
     * Returns the object displayed in the cell.  In this case
     * we just use the component itself.
     *
     * @param row The row to get the value from.
     *
     * @return the object in question.
     */
    public Object get(Object row)
    {
        return (BComponent)row;
    }

    /**
     *  Returns our special renderer that will display our icons.
     */
    public TableCellRenderer getCellRenderer()
    {
        if (renderer == null)
        {
            // The renderer is created lazily, and the folder model is captured only on that first
            // call.
            renderer = new CellRenderer();
            // see if this manager is using a folder model
            MgrModel model = getManager().getModel();
            if (model instanceof FolderModel)
            {
                folderModel = (FolderModel)model;
            }
        }
        return renderer;
    }

    /**
     * Process double clicks in the cell for this column.  It figures out
     * which icon was double clicked, builds a hyperlink, and tells
     * the workbench shell to follow it.
     */
    void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
    {
        // get area of cell
        RectGeom rect = table.getCellBounds(row, col);

        // get the component for this row
        BComponent component = table.getComponentAt(row);

        // get the array of components that have corresponding icons
        BComponent[] links = getLinks(component);

        // figure out where we are in this cell
        int x = (int)(event.getX() - rect.x);

        // skip the left padding of 4 pixels
        x = (x - 4);

        // find which icon was double clicked, each icon slot is 20 pixels wide
        int i = x / 20;

        // if we were clicked beyond our icons, just bail
        if (i < 0 || i >= links.length) return;

        // Layout is 4 px of padding, then one 20 px slot per icon. Example: a click 47 px into the
        // cell gives (47-4)/20 = 2, the third icon. Integer division truncates toward zero, so
        // offsets 0 to 3 give -4/20 to -1/20 = 0, the first icon.
        BOrd ord = links[i].getNavOrd();

        // if we have an ord, do the hyperlink
        if (ord != null)
        {
            // get the shell
            BWbShell shell = table.getManager().getWbShell();
            // Without a workbench shell, the double click does nothing.
            if (shell != null)
            {
                // fire the hyperlink
                shell.hyperlink(new HyperlinkInfo(ord, event));
            }
        }
    }

    protected BImage[] getIcons(BComponent[] links)
    {
        // icons[0] needs at least one link; getLinks always returns at least the component itself.
        BImage[] icons = new BImage[links.length];

        // always add the view as the first icon
        icons[0] = view;

        // build icons for rest of links
        BImage img;
        for(int i=1; i<links.length; i++)
        {
            img = BImage.make(links[i].getIcon());
            // Links without a usable icon fall back to the generic object icon.
            if (img == null || img.isNull())
            {
                img = defaultIcon;
            }
            icons[i] = img;
        }

        return icons;
    }

    /**
     * Overload this method to provide custom components for
     * building the icons in the cell.  The default implementation
     * returns an array with only the cell value for any component
     * except for devices.  For devices we use the extensions of
     * the device.
     *
     * @param cellValue the value of the cell
     *
     * @return array of components you wish to have icons represent
     */
    protected BComponent[] getLinks(BComponent cellValue)
    {
        // Devices list the device first, then each child that is a device extension or a point
        // extension, in child order.
        if( cellValue instanceof BDevice )
        {
            // get all device extensions
            ArrayList children = new ArrayList();
            Object[] kids = cellValue.getChildComponents();
            for( int i=0; i<kids.length; i++ )
            {
               if( kids[i] instanceof BDeviceExt )
                  children.add(kids[i]);
               else if (kids[i] instanceof BPointExtension)
                  children.add(kids[i]);
            }
            BComponent[] exts = (BComponent[])children.toArray( new BComponent[children.size()] );

            // the device itself needs to be the first icon
            BComponent[] ret = new BComponent[1+exts.length];
            // Slot 0 is the component itself, matching the property sheet view icon placed first
            // by getIcons.
            ret[0] = cellValue;
            System.arraycopy(exts, 0, ret, 1, exts.length);
            return ret;
         }

        // everyone else just returns themselves

        return new BComponent[]{ cellValue };
    }

////////////////////////////////////////////////////////////////
// CellRenderer
////////////////////////////////////////////////////////////////

    /**
     * Our cell renderer that will paint an icon in the cell.
     */
    private class CellRenderer
        extends ComponentTableCellRenderer
    {
        public BBrush getBackground(Cell cell)
        {
            // Folder rows are detected only when the manager's model was a FolderModel at renderer
            // creation.
            if (folderModel != null)
            {
                // folders get the grid brush as background
                BComponent row = (BComponent)cell.value;
                if( row.getType().is(folderModel.getFolderType()) )
                {
                    return Theme.table().getGridBrush();
                }
            }
            // otherwise do default background
            return super.getBackground(cell);
        }

        public double getPreferredCellWidth(Cell cell)
        {
            BComponent[] links = getLinks((BComponent)cell.value);
            // Width is the 4 px padding on each side plus 20 px per link. For example, a device
            // with two extensions needs 4 + 3*20 + 4 = 68 px.
            return 4 + (links.length*20) + 4;
        }

        public void paintCell(Graphics g, Cell cell)
        {
            paintCellBackground(g, cell);

            // Icons are computed once per row component and then reused from the cache. Later
            // changes to a device's extensions do not change the icons drawn for that row.
            BImage[] icons = (BImage[])Shortcuts.this.iconCache.get(cell.value);
            if( icons == null )
            {
                BComponent[] links = getLinks((BComponent)cell.value);
                icons = getIcons(links);
                Shortcuts.this.iconCache.put(cell.value, icons);
            }

            for (int i=0; i<icons.length; i++)
            {
                // Icons are drawn 20 px apart after the 4 px padding, and centered vertically
                // assuming 16 px tall images.
                g.drawImage(icons[i], 4 + (i*20), (cell.height - 16.0) / 2.0);
            }
        }

        protected BComponentTable getComponentTable()
        {
            // Uses the manager's current model table, so cell values resolve against the table
            // being shown.
            return Shortcuts.this.getManager().getModel().getTable();
        }
    }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    TableCellRenderer renderer = null;
    /**
     * Cache from row component to its icon array, filled by paintCell.
     */
    Hashtable iconCache = new Hashtable();
    FolderModel folderModel;

    final static BBrush bg = BBrush.makeSolid(BColor.white);
    final static BImage defaultIcon = BImage.make("module://icons/x16/object.png");
    final static BImage view = BImage.make("module://icons/x16/views/propertySheet.png");

}
