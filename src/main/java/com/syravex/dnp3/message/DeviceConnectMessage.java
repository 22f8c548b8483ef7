/*
 * Urgent work item that connects a device unless it is already connected. On any thrown error it
 * forces the state to disconnected and passes the reason to pingFail. Nothing here sets a
 * connected state or calls pingOk when performConnect returns normally.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.util.BDnp3State;
import com.syravex.dnp3.util.MessageException;

public class DeviceConnectMessage extends AbstractMessage
{
  public DeviceConnectMessage(BDnp3Device device)
  {
    this.device=device;
  }
  
  public void execute()
  {
    if (device.getState().isConnected()) return;
    
    try
    {
      device.performConnect();
    }
    catch (MessageException x)
    {
      // A MessageException is reported but not logged; the broader catch below also logs the
      // throwable before the same two steps.
      device.setState(BDnp3State.disconnected);
      device.pingFail(x.getMessage());
    }
    catch (Throwable x)
    {
      device.getLogger().throwing(getClass().getName(),device.toPathString()+" connect",x);
      device.setState(BDnp3State.disconnected);
      device.pingFail(x.toString());
    }
  }

  public String getCoalesceKey(){ return device.toPathString()+"-Connect"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Device device;
  
}
