/*
 * Device discovery job of a DNP3 network: it queues a NetworkDiscoveryMessage, which runs the
 * network's performDiscover and adds a BDnp3NetworkDiscoveryResult for each outstation found.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.message.NetworkDiscoveryMessage;
import com.syravex.dnp3.util.BDnp3DiscoveryJob;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3NetworkDiscoveryJob
  extends BDnp3DiscoveryJob
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3NetworkDiscoveryJob.class);

  public BDnp3NetworkDiscoveryJob() {}

  public BDnp3NetworkDiscoveryJob(BDnp3Network network)
  {
    super(network);
  }

  /**
   * Fails the job at once when the network is not connected.
   */
  public void doDiscover()
  {
    try
    {
      if (!getNetwork().getState().isConnected())
        throw new IllegalStateException("Network is not attached");
      progress(5);
      getNetwork().enqueue(new NetworkDiscoveryMessage(getNetwork(), this));
    }
    catch (Throwable t)
    {
      failed(t);
    }
  }
}
