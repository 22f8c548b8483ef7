// Stand-in for the host's driver Workbench views (Niagara-style station framework): control points and point folders as rows.
package javax.baja.driver.ui.point;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

public abstract class PointModel
  extends MgrModel
  implements FolderModel
{
  public PointModel(BPointManager m) { super(m); }

  public Type[] getIncludeTypes() { return new Type[] { Sys.loadType(BControlPoint.class), getFolderType() }; }

  public Type getFolderType() { return Sys.loadType(BPointFolder.class); }
}
