/*
 * Poll scheduler that polls each pollable by casting it to BIDnp3Pollable and calling its poll
 * method, so registered pollables must implement that interface.
 */
package com.syravex.dnp3.util;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Dnp3 Specific Poll Scheduler
 */
public class BDnp3PollScheduler
  extends BPollScheduler
{
  @Override
  public Type getType() { return TYPE; }

  @Override
  public void doPoll(BIPollable pollable)
  {
    ((BIDnp3Pollable)pollable).poll();
  }

  public static final Type TYPE = Sys.loadType(BDnp3PollScheduler.class);
}
