// Stand-in for the host's driver Workbench views (Niagara-style station framework): the device manager's commands.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrController;

public class DeviceController
  extends MgrController
{
  public DeviceController(BDeviceManager m) { super(m); }
}
