// Stand-in for the host's driver Workbench views (Niagara-style station framework): the device manager's tab state.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrState;

public class DeviceState
  extends MgrState
{
}
