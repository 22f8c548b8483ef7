/*
 * Queued work item that runs a batch poll on a connected device and records the outcome in the
 * device's ping health: a completed poll calls pingOk, and a thrown error is logged and passed to
 * pingFail. A disconnected device is skipped with no health change.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.util.MessageException;

public class BatchPollMessage extends AbstractMessage
{
  public BatchPollMessage(BDnp3Device device)
  {
    this.device=device;
  }
  
  public void execute()
  {
    // Returning here, rather than failing, keeps a disconnected device from being marked as failed
    // by a poll.
    if (!device.getState().isConnected()) return;
    try
    {
      device.performBatchPoll();
      device.pingOk();
    }
    catch (MessageException x)
    {
      device.getLogger().throwing(getClass().getName(),device.toPathString()+" batch poll",x);
      // A MessageException is reported by its message; other throwables below use toString so the
      // exception type stays in the reason.
      device.pingFail(x.getMessage());
    }
    catch (Throwable x)
    {
      device.getLogger().throwing(getClass().getName(),device.toPathString()+" batch poll",x);
      device.pingFail(x.toString());
    }
  }

  /**
   * The key joins the device path with "-BatchPoll", so batch polls for different devices get
   * different keys.
   */
  public String getCoalesceKey(){ return device.toPathString()+"-BatchPoll"; }
  public boolean isUrgent(){ return false; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3Device device;
  
}
