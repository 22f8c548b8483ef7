/*
 * Runs a point discovery job on a container, a point device extension or a point folder, provided
 * the owning device is connected. The job is finished as canceled or success after discovery, and
 * any throwable, including the connection check, goes to job.failed.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.point.BDnp3PointDeviceExt;
import com.syravex.dnp3.point.BDnp3PointDiscoveryJob;
import com.syravex.dnp3.point.BDnp3PointFolder;

import javax.baja.sys.BComponent;

/**
 * PointDiscoveryMessage is used to discover point definitions
 * within a point device extension or point folder container.
 *
 */
public class PointDiscoveryMessage extends AbstractMessage
{
  public PointDiscoveryMessage(BDnp3Device device, BComponent container , BDnp3PointDiscoveryJob job)
  {
    this.device=device;
    this.container = container;
    this.job = job;
  }
  
  public void execute()
  {
    try
    {
      if (!device.getState().isConnected()) 
        throw new IllegalStateException("Device is not connected");

      // Any container that is not a BDnp3PointDeviceExt is cast to BDnp3PointFolder; another type
      // raises ClassCastException, which the catch turns into job.failed.
      if ( container instanceof BDnp3PointDeviceExt )
        ((BDnp3PointDeviceExt) container).performDiscover(job);
      else
        (((BDnp3PointFolder)container)).performDiscover(job);
      
      if ( job.isCanceled() ) 
        job.canceled();
      else
        job.success();
    }
    catch (Throwable x)
    {
      job.failed(x);
    }
  }

  /**
   * The key uses the container's path, not the device's, so discoveries in different folders of
   * one device get different keys.
   */
  public String getCoalesceKey(){ return container.toPathString()+"-Discover"; }
  public boolean isUrgent(){ return true; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BComponent container;
  /**
   * Used here only for the connection check before discovery.
   */
  private BDnp3Device device;
  private BDnp3PointDiscoveryJob job;

}
