/*
 * Keeps the device manager's discovery roots and job when the view is left, and puts them back
 * only when the view returns to the same component.
 */
package com.syravex.dnp3.ui;

import com.syravex.dnp3.BDnp3NetworkDiscoveryJob;

import javax.baja.driver.ui.device.DeviceState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrLearn;

public class Dnp3DeviceState
 extends DeviceState
{
  
  /**
   * The viewed component's handle ord is recorded alongside the learn pane's roots and job, so
   * restore can tell whether it is still on the same component.
   */
  protected void saveForType(BAbstractManager m)
  {
    super.saveForType(m);
    
    Dnp3DeviceLearn l = toLearn(m.getLearn());
    root = root(m.getCurrentValue().asComponent());
    roots = l.getRoots();
    job = l.getDnp3Job();
  }
  
  /**
   * Restoring happens only when the handle ords match; any exception during restore is swallowed,
   * leaving the learn pane as it was.
   */
  protected void restoreForType(BAbstractManager m)
  {
    super.restoreForType(m);
    
    try
    {
      BOrd current = root(m.getCurrentValue().asComponent());
      if (root != null && root.equals(current))
      {
        Dnp3DeviceLearn l = toLearn(m.getLearn());
        l.setDnp3Job(job);
        l.updateRoots(roots);
      }
    }
    catch(Exception e) {}  // ignore
   
  }
  
  private BOrd root(BComponent c)
  {
    return c.getHandleOrd();
  }
  private Dnp3DeviceLearn toLearn(MgrLearn l)
  {
    return (Dnp3DeviceLearn)l;
  }
    
  BOrd root;  
  Object[] roots;
  BDnp3NetworkDiscoveryJob job;
}
