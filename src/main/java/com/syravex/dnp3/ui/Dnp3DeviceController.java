/*
 * Device manager controller that starts a DNP3 discovery job from the viewed component and routes
 * double clicks on a Shortcuts column to that column.
 */
package com.syravex.dnp3.ui;

import javax.baja.driver.ui.device.DeviceController;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;

public class Dnp3DeviceController
 extends DeviceController
{

  public Dnp3DeviceController(BDnp3DeviceManager m) { super(m); }
  
////////////////////////////////////////////////////////////////
// DeviceController
////////////////////////////////////////////////////////////////

  public CommandArtifact doDiscover(Context cx)
    throws Exception
  {
    // The base discovery runs first. Then the viewed component's submitDiscoveryJob action is
    // invoked and the BOrd it returns is handed to the learn pane. The manager registers for that
    // job's component events.
    super.doDiscover(cx);
    
    BComponent comp = (BComponent)getManager().getCurrentValue();
     Slot slot = comp.getSlot("submitDiscoveryJob");
     // A component without the action gets only the base discovery; the method returns null in
     // both cases.
     if(slot == null) return null;

     Action action = (Action)slot;
     
     BOrd job = (BOrd)comp.invoke(action, null);
     getManager().getLearn().setJob(job);
     getManager().registerForComponentEvents(getManager().getLearn().getJob());
    return null;

  }
    
  /**
   * Double clicks in a Shortcuts column go to that column's handler; clicks in any other column
   * get the default behavior.
   */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) 
  {
    MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
    if (mgrCol instanceof Shortcuts)
      ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
    else
    {
      super.cellDoubleClicked(table, event, row, col);  
    }
  }
}
