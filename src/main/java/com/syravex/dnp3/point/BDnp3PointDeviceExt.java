package com.syravex.dnp3.point;

import com.syravex.dnp3.BDnp3Device;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device-level point extension; binds the DNP3 device, folder and proxy ext types and starts point
 * discovery.
 */
public class BDnp3PointDeviceExt extends BPointDeviceExt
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
  public static final Type TYPE = Sys.loadType(BDnp3PointDeviceExt.class);
  
////////////////////////////////////////////////////////////////
// Action implementations
//////////////////////////////////////////////////////////////// 

  public BOrd doSubmitDiscoveryJob(Context cx)
  {
    // The job's results are addressed to this extension as container.
    return new BDnp3PointDiscoveryJob(getDnp3Device(), this).submit(cx);
  }
  
////////////////////////////////////////////////////////////////
// Subclass convenience methods
////////////////////////////////////////////////////////////////

  public Type getDeviceType() { return BDnp3Device.TYPE; }
  /**
   * The cast assumes the parent device is a DNP3 device, as getDeviceType declares.
   */
  public BDnp3Device getDnp3Device() { return (BDnp3Device)getDevice(); }
  public Type getPointFolderType() { return BDnp3PointFolder.TYPE; }
  public Type getProxyExtType() { return BDnp3ProxyExt.TYPE; }
  
  /**
   * Runs the point discovery on the device through a new discovery object.
   */
  public void performDiscover(BDnp3PointDiscoveryJob job)
    throws Exception
  {
    // A new discovery object replaces the previous one on the device, unless that one is still
    // running, so replies from the device feed the run started here.
    if (!getDnp3Device().getDiscovering()) getDnp3Device().discObj = new BDnp3PointDiscoveryObject();
    getDnp3Device().discObj.performDiscover(job, getDnp3Device(), getDnp3Device().getDnp3Network());
  }
  
}
