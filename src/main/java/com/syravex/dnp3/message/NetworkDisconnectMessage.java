/*
 * Urgent work item that closes the network connection unless it is already disconnected, logging
 * the request first. Errors from performDisconnect are logged and swallowed.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.BDnp3State;

public class NetworkDisconnectMessage extends AbstractMessage
{
  public NetworkDisconnectMessage(BDnp3Network network)
  {
    this.network=network;
  }
  
  public void execute()
  {
    if (network.getState().isDisconnected()) return;
    
    network.getLogger().info(network.toPathString()+" disconnect");
    try
    {
      network.performDisconnect();
    }
    catch (Throwable x)
    {
      network.getLogger().throwing(getClass().getName(),network.toPathString()+" disconnect",x);
    }
    // Reached even when performDisconnect threw, so the network ends disconnected with its health
    // marked down.
    network.setState(BDnp3State.disconnected);
    network.getHealth().setDown(true);
  }

  public String getCoalesceKey(){ return network.toPathString()+"-Disconnect"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Network network;

}
