/*
 * Table model for the DNP3 device manager. It lists devices and device folders, offers only
 * BDnp3Device as a new type, and keeps its address column in a field that Dnp3DeviceLearn uses
 * when it fills rows.
 */
package com.syravex.dnp3.ui;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3DeviceFolder;

import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.Property;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class Dnp3DeviceModel
  extends DeviceModel
{

  public Dnp3DeviceModel(BDnp3DeviceManager m) { super(m); }
  
////////////////////////////////////////////////////////////////
// DeviceModel
////////////////////////////////////////////////////////////////
  public Type[] getIncludeTypes() { return new Type[] { BDnp3Device.TYPE,BDnp3DeviceFolder.TYPE}; }

  /**
   * The table shows folders as well as devices, but new rows can only create devices.
   */
  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[] { MgrTypeInfo.make(BDnp3Device.TYPE) }; }

  protected MgrColumn[] makeColumns()
  {
    int editFlags = 3;
    // The address column is assigned to a field inside this array, so it is set whenever the
    // columns are built. The Shortcuts column is the one whose double clicks Dnp3DeviceController
    // passes on.
    return new MgrColumn[] 
    {
      new MgrColumn.Name(),
      address =           new MgrColumn.PropPath(new Property[] { BDnp3Device.address}, 1),
      new MgrColumn.Type(),
      new MgrColumn.Prop(BDnp3Device.status),
      new MgrColumn.Prop(BDnp3Device.enabled, editFlags),
      new MgrColumn.Prop(BDnp3Device.state),
      new MgrColumn.Prop(BDnp3Device.health),
      new Shortcuts(),
      new MgrColumn.Prop(BDnp3Device.faultCause),
    };
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  MgrColumn address;

}
