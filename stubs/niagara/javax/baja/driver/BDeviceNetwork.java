// Stand-in for the host's driver framework: a network of devices, pinged by its monitor.
package javax.baja.driver;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BDeviceNetwork
  extends BDriverComponent
{
  public static final Property monitor = newProperty(0, new BPingMonitor(), null);
  public BPingMonitor getMonitor() { return (BPingMonitor)get(monitor); }

  /** Every device under this network, in device folders at any depth. */
  public BDevice[] getDevices()
  {
    ArrayList<BDevice> list = new ArrayList<>();
    addDevices(this, list);
    return list.toArray(new BDevice[list.size()]);
  }

  private static void addDevices(BComponent c, ArrayList<BDevice> list)
  {
    for (BComponent kid : c.getChildComponents())
      if (kid instanceof BDevice) list.add((BDevice)kid);
      else if (kid instanceof BDeviceFolder) addDevices(kid, list);
  }

  /** A network's disabled or fault status passes on to its devices. */
  public void updateStatus()
  {
    super.updateStatus();
    for (BDevice d : getDevices()) d.updateStatus();
  }
}
