// Stand-in for the host's driver Workbench views (Niagara-style station framework): the manager of a device's points.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.BAbstractManager;

public abstract class BPointManager
  extends BAbstractManager
{
}
