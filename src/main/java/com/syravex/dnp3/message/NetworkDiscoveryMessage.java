/*
 * Runs a discovery job on the network and finishes the job as canceled, success or failed.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.BDnp3NetworkDiscoveryJob;

public class NetworkDiscoveryMessage extends AbstractMessage
{
  public NetworkDiscoveryMessage(BDnp3Network network , BDnp3NetworkDiscoveryJob job)
  {
    this.network=network;
    this.job = job;
  }
  
  public void execute()
  {
    try
    {
      // Throwing instead of returning sends a disconnected network to job.failed, so the job is
      // not left unfinished.
      if (!network.getState().isConnected()) 
        throw new IllegalStateException("Network is not attached");

      network.performDiscover(job);
      
      // Cancellation is checked after performDiscover returns, so a cancel made during discovery
      // is reported as canceled rather than success.
      if ( job.isCanceled() ) 
        job.canceled();
      else
        job.success();
      
      // Health is updated only after a completed discovery; a failure here calls job.failed but
      // not pingFail.
      network.pingOk();
    }
    catch (Throwable x)
    {
      job.failed(x);
    }
  }

  public String getCoalesceKey(){ return network.toPathString()+"-Discover"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3NetworkDiscoveryJob job;
  private BDnp3Network network;

}
