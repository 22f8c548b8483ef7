// Stand-in for the host's driver Workbench views (Niagara-style station framework): the point manager's commands.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrController;

public class PointController
  extends MgrController
{
  public PointController(BPointManager m) { super(m); }
}
