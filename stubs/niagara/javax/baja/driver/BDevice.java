// Stand-in for the host's driver framework: a device under a network.
package javax.baja.driver;

import javax.baja.sys.BComplex;

public abstract class BDevice
  extends BDriverComponent
{
  public BDeviceNetwork getNetwork()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDeviceNetwork) return (BDeviceNetwork)c;
    return null;
  }

  public boolean isDisabled() { return super.isDisabled() || (getNetwork() != null && getNetwork().isDisabled()); }
  public boolean isFault() { return super.isFault() || (getNetwork() != null && getNetwork().isFault()); }
}
