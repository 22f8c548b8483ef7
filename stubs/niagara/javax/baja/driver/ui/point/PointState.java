// Stand-in for the host's driver Workbench views (Niagara-style station framework): the point manager's tab state.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrState;

public class PointState
  extends MgrState
{
}
