/*
 * Device folder type for grouping DNP3 devices; it adds no behavior beyond registering its own
 * Type.
 */
package com.syravex.dnp3;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3DeviceFolder
  extends BDeviceFolder
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * Loading the Type from this class gives the folder its own component type.
   */
  public static final Type TYPE = Sys.loadType(BDnp3DeviceFolder.class);
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  //@formatter:on
}
