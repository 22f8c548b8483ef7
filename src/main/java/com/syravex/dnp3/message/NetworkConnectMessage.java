/*
 * Urgent work item that opens the network connection unless it is already connected. The boolean
 * from performConnect decides the outcome: true sets the state to connected, calls pingOk and
 * logs; false or any throwable sets the state to disconnected and gives pingFail a reason.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.BDnp3State;
import com.syravex.dnp3.util.MessageException;

public class NetworkConnectMessage extends AbstractMessage
{
  public NetworkConnectMessage(BDnp3Network network)
  {
    this.network=network;
  }
  
  public void execute()
  {
    if (network.getState().isConnected()) return;
    
    try
    {
      // A false return is treated as failure to open the socket and reported with a fixed message
      // instead of an exception.
      if (network.performConnect())
      {
        network.setState(BDnp3State.connected);
        network.pingOk();
        network.getLogger().info(network.toPathString()+" connected");
      }
      else
      {
        network.setState(BDnp3State.disconnected);
        network.pingFail("Unable to Open Socket connection");
      }
    }
    catch (MessageException x)
    {
      // A MessageException is reported without logging, while the broader catch below logs the
      // throwable and reports its toString.
      network.pingFail(x.getMessage());
      network.setState(BDnp3State.disconnected);
    }
    catch (Throwable x)
    {
      network.getLogger().throwing(getClass().getName(),network.toPathString()+" connect",x);
      network.pingFail(x.toString());
      network.setState(BDnp3State.disconnected);
    }
  }

  public String getCoalesceKey(){ return network.toPathString()+"-Connect"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Network network;

}
