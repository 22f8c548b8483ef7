// Stand-in for the host's driver Workbench views (Niagara-style station framework): the manager of a network's devices.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.BAbstractManager;

public abstract class BDeviceManager
  extends BAbstractManager
{
}
