/*
 * Pings a connected network only when no successful activity has been recorded within the
 * monitor's ping frequency, sending the outcome to pingOk or pingFail.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.MessageException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;

public class NetworkPingMessage extends AbstractMessage
{
  public NetworkPingMessage(BDnp3Network network)
  {
    this.network=network;
  }
  
  public void execute()
  {
    try
    {
      if (!network.getState().isConnected()) return;
      
      // don't ping if we have seen recent activity
      BAbsTime old = Clock.time().subtract(network.getMonitor().getPingFrequency());
      // Example: with a 5 minute ping frequency and the last OK 2 minutes ago, lastOkTime is after
      // now minus 5 minutes, so no ping is sent; had it been 6 minutes ago, the ping would run.
      if (network.getHealth().getLastOkTime().isAfter(old)) return;
      
      network.performPing();
      network.pingOk();
    }
    catch (MessageException x)
    {
      network.pingFail(x.getMessage());
    }
    catch (Exception x)
    {
      // Unexpected exceptions are logged under a generic label and reported by getMessage; an
      // Error is not caught and propagates out of execute.
      network.getLogger().throwing(getClass().getName(),"Ping failure",x);
      network.pingFail(x.getMessage());
    }
  }

  public String getCoalesceKey(){ return network.toPathString()+"-Ping"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Network network;

}
