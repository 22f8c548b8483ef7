package com.syravex.dnp3.point;

import com.syravex.dnp3.BDnp3Device;

import javax.baja.driver.point.BPointFolder;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Point folder that can start the same point discovery as the device extension, using itself as
 * the result container.
 */
public class BDnp3PointFolder extends BPointFolder
{
  
////////////////////////////////////////////////////////////////
// Action: submitDiscoveryJob
////////////////////////////////////////////////////////////////
    
  /**
   * Submits a point discovery job and returns its ord.
   */
  public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }
  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3PointFolder.class);
  
////////////////////////////////////////////////////////////////
// Action implementations
//////////////////////////////////////////////////////////////// 

  public BOrd doSubmitDiscoveryJob(Context cx)
  {
    return new BDnp3PointDiscoveryJob(getDnp3Device(), this).submit(cx);
  }
  
  /**
   * The cast assumes the folder sits under a DNP3 device.
   */
  public BDnp3Device getDnp3Device() { return (BDnp3Device)getDevice(); }
  public void performDiscover(BDnp3PointDiscoveryJob job) throws Exception{
    // Replaces the device's discovery object as the device extension does, unless a run is still
    // going, so only the latest run receives replies.
    if (!getDnp3Device().getDiscovering()) getDnp3Device().discObj = new BDnp3PointDiscoveryObject();
    getDnp3Device().discObj.performDiscover(job, getDnp3Device(), getDnp3Device().getDnp3Network());
  }
}
