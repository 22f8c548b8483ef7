/*
 * Reads DNP3 values for a single proxy extension when its device is connected, recording failures
 * through readFail.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.util.MessageException;

/**
 * PointPollMessage is used to read DNP3 values from a device
 * as defined via a single point proxy extension.
 *
 */
public class PointPollMessage extends AbstractMessage
{
  public PointPollMessage(BDnp3ProxyExt ext, boolean urgent)
  {
    this.ext   = ext;
    this.urgent = urgent;
  }

  public void execute()
  {
    try
    {
      if (!ext.getDnp3Device().getState().isConnected()) return;
      // An urgent message polls unconditionally; otherwise shouldPoll decides, so a non-urgent
      // message may do nothing.
      if (urgent || ext.shouldPoll()) { ext.performPoll(); }
    }
    catch (MessageException x)
    {
      ext.getLogger().throwing(getClass().getName(),ext.toPathString(),x);
      ext.readFail(x.getMessage());
    }
    catch (Throwable x)
    {
      // The log label here is the coalesce key, the path plus "-Poll", rather than the bare path
      // used for a MessageException.
      ext.getLogger().throwing(getClass().getName(),getCoalesceKey(),x);
      ext.readFail(x.toString());
    }
  }

  public String getCoalesceKey(){ return ext.toPathString()+"-Poll"; }
  /**
   * Urgency comes from the constructor argument and also bypasses the shouldPoll check in execute.
   */
  public boolean isUrgent(){ return urgent; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected BDnp3ProxyExt ext;

  private boolean urgent=false;
}
