/*
 * Urgent work item that disconnects a device unless it is already disconnected, logging the
 * request first. Errors from performDisconnect are logged and swallowed so that the state change
 * below still runs.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.util.BDnp3State;

public class DeviceDisconnectMessage extends AbstractMessage
{
  public DeviceDisconnectMessage(BDnp3Device device)
  {
    this.device=device;
  }
  
  public void execute()
  {
    if (device.getState().isDisconnected()) return;
    
    device.getLogger().info(device.toPathString()+" disconnect");
    try
    {
      device.performDisconnect();
    }
    catch (Throwable x)
    {
      device.getLogger().throwing(getClass().getName(),device.toPathString()+" disconnect",x);
    }
    // Reached even when performDisconnect threw, so the device ends disconnected with its health
    // marked down.
    device.setState(BDnp3State.disconnected);
    device.getHealth().setDown(true);
  }

  public String getCoalesceKey(){ return device.toPathString()+"-Disconnect"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Device device;

}
