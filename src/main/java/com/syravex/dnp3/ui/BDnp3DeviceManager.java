/*
 * Workbench manager view for DNP3 devices; it gives the driver framework the DNP3 controller,
 * learn, model and state objects behind discovery, the device table and the view state kept
 * between visits.
 */
package com.syravex.dnp3.ui;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

public class BDnp3DeviceManager
 extends BDeviceManager {
  
  /** 
   * Returns {@code TYPE} instance.
   */
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3DeviceManager.class);

////////////////////////////////////////////////////////////////
// Factory methods
////////////////////////////////////////////////////////////////

  protected final MgrController makeController() { return new Dnp3DeviceController(this); }
  protected final MgrLearn makeLearn()          { return new Dnp3DeviceLearn(this);      }
  protected final MgrModel makeModel()          { return new Dnp3DeviceModel(this);      }
  /**
   * Unlike the other three factories, the state object gets no manager reference; it receives one
   * in its save and restore calls instead.
   */
  protected final MgrState makeState()          { return new Dnp3DeviceState();         }
                      
}
