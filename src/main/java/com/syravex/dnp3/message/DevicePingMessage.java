/*
 * Urgent work item that pings a device while its parent network is connected, sending any failure
 * reason to pingFail. Success is not recorded here through pingOk.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.MessageException;

public class DevicePingMessage extends AbstractMessage
{
  public DevicePingMessage(BDnp3Device device)
  {
    this.device=device;
  }
  
  public void execute()
  {
    try
    {
      BDnp3Network net = device.getDnp3Network();
      // The check is on the network state, not the device state, so a disconnected device on a
      // connected network is still pinged.
      if (!net.getState().isConnected()) return;
      device.performPing();
    }
    catch (MessageException x)
    {
      device.pingFail(x.getMessage());
    }
    catch (Exception x)
    {
      // Only Exception is caught here, so an Error propagates out of execute.
      device.getLogger().throwing(getClass().getName(),"Ping failed",x);
      device.pingFail(x.getMessage());
    }
  }

  public String getCoalesceKey(){ return device.toPathString()+"-Ping"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Device device;

}
