/*
 * Polls DNP3 events into a device event log at a given poll level; failures are only logged, with
 * no health or state change.
 */
package com.syravex.dnp3.message;

import com.syravex.dnp3.BDnp3DeviceEventLog;
import com.syravex.dnp3.util.MessageException;

/**
 * EventPollMessage is used to poll DNP3 events from a device
 * into its device event log.
 *
 */
public class EventPollMessage extends AbstractMessage
{
  /**
   * The poll level is passed unchanged to performPoll and is also part of the coalesce key.
   */
  public EventPollMessage(BDnp3DeviceEventLog log, int pollLevel){ this.log = log; this.pollLevel = pollLevel;}

  public void execute()
  {
    try
    {
      log.performPoll(pollLevel);
    }
    catch(MessageException ex)
    {
      log.getDevice().getLogger().throwing(getClass().getName(),log.toPathString(),ex);
    }
  }

  /**
   * Example: level 2 gives the log path plus "-EVENT_POLL2", so polls of one log at different
   * levels get distinct keys.
   */
  public String getCoalesceKey(){ return (log.toPathString()+"-EVENT_POLL" + pollLevel); }
  public boolean isUrgent(){ return urgent; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  protected BDnp3DeviceEventLog log;

  /**
   * Never assigned after its initializer, so these messages report themselves as not urgent.
   */
  private boolean urgent=false;
  private int pollLevel=-1;
}
