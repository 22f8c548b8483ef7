/*
 * Starts point discovery for one DNP3 device by putting a PointDiscoveryMessage on the device's
 * network queue. The job passes itself and the container into the message, so later handling can
 * report back to this job.
 */
package com.syravex.dnp3.point;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.message.PointDiscoveryMessage;
import com.syravex.dnp3.util.BDnp3DiscoveryJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Sends the PointDiscoveryMessage via the network **/
public class BDnp3PointDiscoveryJob extends BDnp3DiscoveryJob
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3PointDiscoveryJob.class);
    
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  
  public BDnp3PointDiscoveryJob()
  {
  }
  
  /**
   * The superclass gets the device's own network, the same one doDiscover later checks and
   * enqueues on; container is handed through to the message unchanged.
   */
  public BDnp3PointDiscoveryJob(BDnp3Device device, BComponent container)
  {
    super(device.getDnp3Network());
    this.device = device;
    this.container = container;
  }
  
  private BDnp3Device device;
  private BComponent container;
  
////////////////////////////////////////////////////////////////
// Discovery
////////////////////////////////////////////////////////////////

  /**
   * Queues a point discovery message for the device on its network.
   */
  public void doDiscover()
  {    
    try
    {
      // The check runs before any progress is reported, so a detached network fails the job at
      // once through the catch below.
      if (!device.getDnp3Network().getState().isConnected())
        throw new IllegalStateException("Network is not attached");
      progress(5);
      device.getDnp3Network().enqueue(new PointDiscoveryMessage(device, container, this));
    }
    catch (Throwable t)
    {
      // Any throwable, whether from the state check or from enqueue, ends the job through failed
      // instead of escaping doDiscover.
      failed(t);
    }
  }
}
