/*
 * Urgent work item that writes a proxy extension's value to its device, reporting a disconnected
 * device or a thrown exception through writeFail.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.util.MessageException;

import javax.baja.sys.Context;

/**
 * PointWriteMessage is used to write a value immediately
 * to a known point.
 *
 */
public class PointWriteMessage extends AbstractMessage
{
  public PointWriteMessage(BDnp3ProxyExt ext, Context cx)
  {
    this.ext   = ext;
  }
  
  public void execute()
  {
    try
    {
      // Unlike polling, a disconnected device is reported as a write failure instead of being
      // skipped silently.
      if (!ext.getDnp3Device().getState().isConnected()) { ext.writeFail("Device not connected."); return; }

      ext.performWrite();
    }
    catch (MessageException x)
    {
      ext.getLogger().throwing(getClass().getName(),ext.toPathString(),x);
      ext.writeFail(x.getMessage());
    }
    catch (Exception x)
    {
      // Only Exception is caught, so an Error propagates out of execute without a writeFail.
      ext.getLogger().throwing(getClass().getName(),getCoalesceKey(),x);
      ext.writeFail(x.toString());
    }
  }

  public String getCoalesceKey(){ return ext.toPathString()+"-Write"; }
  public boolean isUrgent(){ return true; }  

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3ProxyExt ext;

}
