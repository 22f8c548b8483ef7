// Stand-in for the host's driver Workbench views (Niagara-style station framework): devices and device folders as rows.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

public abstract class DeviceModel
  extends MgrModel
  implements FolderModel
{
  public DeviceModel(BDeviceManager m) { super(m); }

  public Type getFolderType() { return Sys.loadType(BDeviceFolder.class); }
}
