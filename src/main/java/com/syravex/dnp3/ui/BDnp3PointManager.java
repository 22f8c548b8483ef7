/*
 * Workbench manager view for DNP3 points, plugging in the DNP3 point controller, learn, model and
 * state objects that run point discovery and the point table.
 */
package com.syravex.dnp3.ui;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

public class BDnp3PointManager
 extends BPointManager {
  
  /** 
   * Returns {@code TYPE} instance.
   */
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3PointManager.class);

////////////////////////////////////////////////////////////////
// Factory methods
////////////////////////////////////////////////////////////////

  protected MgrController makeController() { return new Dnp3PointController(this); }
  protected MgrLearn makeLearn()           { return new Dnp3PointLearn(this);      }
  protected MgrModel makeModel()           { return new Dnp3PointModel(this);      }
  /**
   * The state object takes no manager argument, while the controller, learn and model are each
   * bound to this manager.
   */
  protected MgrState makeState()           { return new Dnp3PointState();          }
                      
}
