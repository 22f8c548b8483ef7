// Stand-in for the host's driver framework: a folder of devices under a network.
package javax.baja.driver;

import javax.baja.sys.BComponent;

public abstract class BDeviceFolder
  extends BComponent
{
}
