/*
 * Base for discovery jobs that run on behalf of a BDnp3Network. Subclasses implement doDiscover,
 * add named values with addResult, check isCanceled and call progress. Running the job clears the
 * cancel flag and invokes the asynchronous discover action. post hands that action to the
 * network's queue as an Invocation, so discovery runs on the network's schedule and not on the
 * calling thread. getResults then takes the collected component and resets the collection for the
 * next run.
 */
package com.syravex.dnp3.util;

import com.syravex.dnp3.BDnp3Network;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * DNP3 Discovery Job
 *
 */
public abstract class BDnp3DiscoveryJob
  extends BJob
{
  public BDnp3DiscoveryJob()
  {
    super();
  }

  /**
   * The stored network is the one post queues the discover action on; the no-argument constructor
   * leaves it null.
   */
  public BDnp3DiscoveryJob(BDnp3Network network)
  {
    super();

    this.network = network;
  }

  public void addResult(String name, BValue result)
  {
    // The results component is created on first use, so the first addResult after getResults
    // starts a fresh set. A null result still creates the component but adds nothing.
    if (results == null)
    {
      results = new BComponent();
    }

    if (result != null)
    {
      results.add(name, result);
    }
  }

  public abstract void doDiscover();
  
  /**
   * Cancel the discovery.
   */
  public void doCancel(Context cx)
  {
    // Only raises the flag; a running doDiscover stops only if it checks isCanceled.
    canceled = true;
  }

  public BComponent doGetResults()
  {
    // Hands the collected component to the caller and forgets it, so each result set is returned
    // once; with nothing collected the caller gets a new empty component.
    BComponent ret = results;
    results = null;

    if (ret == null)
    {
      return new BComponent();
    }

    return ret;
  }

  /**
   * Start the discovery.
   */
  public void doRun(Context cx)
  {
    canceled = false;

    discover();
  }

  public BDnp3Network getNetwork()
  {
    return network;
  }

  public boolean isCanceled()
  {
    return canceled;
  }

  public void log(String msg)
  {
    log().message(msg);
  }

  public IFuture post(Action action, BValue arg, Context cx)
  {
    // The discover action is queued on the network instead of taking the default path, and no
    // future is returned for it.
    if (action == BDnp3DiscoveryJob.discover)
    {
      network.enqueue(new Invocation(this, discover, arg, cx));
      return null;
    }

    return super.post(action, arg, cx);
  }

  public void progress()
  {
    // Steps by 5 and wraps to 5 at 100, so an endless search still shows movement: starting from
    // the -1 set by startJob it goes 4, 9, ... 99, then 104 becomes 5.
    int progress = getProgress() + 5;

    if (progress >= 100)
    {
      progress = 5;
    }

    progress(progress);
  }

  public void startJob()
  {
    setJobState(BJobState.running);
    setStartTime(Clock.time());
    // Progress starts at -1 so the first progress call reports 4.
    setProgress(-1);
    
    resetLog();
  }

  //////////////////////////////////////////////////////////////////
  // Actions
  //////////////////////////////////////////////////////////////////

  /**
   * Start the discovery.
   */
  public void discover()
  {
    // The action carries the ASYNC flag, so this call goes through post and returns without
    // waiting for discovery.
    invoke(discover, null, null);
  }

  public static final Action discover =
    newAction(Flags.ASYNC, null);

  public BComponent getResults()
  {
    // Runs the hidden getResults action, which returns the component handed over by doGetResults.
    return (BComponent)invoke(getResults, null, null);
  }

  public static final Action getResults =
    newAction(Flags.HIDDEN, null);

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BDnp3DiscoveryJob.class);

  //////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////

  private boolean canceled      = false;
  private BDnp3Network network = null;
  private BComponent results   = null;
}
