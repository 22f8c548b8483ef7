/*
 * Station-wide service component that holds the DNP3 license and thread pool and fans commands out
 * to every network below it. getAllNetworks walks the whole subtree for BDnp3Network components,
 * and configFatal, toggleNetworks and doUpdateMaxThreads all work from that freshly built list.
 * Work reaches the shared thread pool through enqueue, and post routes this component's own action
 * invocations there as well. started checks that the service the station has registered for this
 * type is this very instance, and otherwise puts the driver and its networks into fault.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.util.BDnp3License;
import com.syravex.dnp3.util.BDnp3ThreadPool;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Iterator;

import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BDnp3Driver
  extends BComponent
  implements BIService, BIStatus
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off

////////////////////////////////////////////////////////////////
// Property "status"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>status</code> property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  
  /**
   * Get the <code>status</code> property.
   * @see #status
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  
  /**
   * Set the <code>status</code> property.
   * @see #status
   */
  public void setStatus(BStatus v) { set(status, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "faultCause"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>faultCause</code> property.
   * @see #getFaultCause
   * @see #setFaultCause
   */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  
  /**
   * Get the <code>faultCause</code> property.
   * @see #faultCause
   */
  public String getFaultCause() { return getString(faultCause); }
  
  /**
   * Set the <code>faultCause</code> property.
   * @see #faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "license"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>license</code> property.
   * @see #getLicense
   * @see #setLicense
   */
  public static final Property license = newProperty(0, new BDnp3License(), null);
  
  /**
   * Get the <code>license</code> property.
   * @see #license
   */
  public BDnp3License getLicense() { return (BDnp3License)get(license); }
  
  /**
   * Set the <code>license</code> property.
   * @see #license
   */
  public void setLicense(BDnp3License v) { set(license, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "threadPool"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>threadPool</code> property.
   * @see #getThreadPool
   * @see #setThreadPool
   */
  public static final Property threadPool = newProperty(Flags.HIDDEN, new BDnp3ThreadPool(), null);
  
  /**
   * Get the <code>threadPool</code> property.
   * @see #threadPool
   */
  public BDnp3ThreadPool getThreadPool() { return (BDnp3ThreadPool)get(threadPool); }
  
  /**
   * Set the <code>threadPool</code> property.
   * @see #threadPool
   */
  public void setThreadPool(BDnp3ThreadPool v) { set(threadPool, v, null); }
  
////////////////////////////////////////////////////////////////
// Action "enableAllNetworks"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>enableAllNetworks</code> action.
   * @see #enableAllNetworks()
   */
  public static final Action enableAllNetworks = newAction(0, null);
  
  /** Invoke the <code>enableAllNetworks</code> action. */
  public void enableAllNetworks() { invoke(enableAllNetworks, null, null); }
  
////////////////////////////////////////////////////////////////
// Action "disableAllNetworks"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>disableAllNetworks</code> action.
   * @see #disableAllNetworks()
   */
  public static final Action disableAllNetworks = newAction(0, null);
  
  /** Invoke the <code>disableAllNetworks</code> action. */
  public void disableAllNetworks() { invoke(disableAllNetworks, null, null); }
  
////////////////////////////////////////////////////////////////
// Action "updateMaxThreads"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>updateMaxThreads</code> action.
   * @see #updateMaxThreads()
   */
  public static final Action updateMaxThreads = newAction(Flags.HIDDEN | Flags.ASYNC, null);
  
  /** Invoke the <code>updateMaxThreads</code> action. */
  public void updateMaxThreads() { invoke(updateMaxThreads, null, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3Driver.class);
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  //@formatter:on

  public void configFatal(String cause)
  {
    // The driver's own fault cause and status are set before the loop, so they are already in
    // place if a network's configFatal throws partway through.
    setFaultCause(cause);
    setStatus(BStatus.fault);

    // Rebuilt by a new tree walk on every call, so networks added or removed since the last call
    // are included or left out as they should be.
    ArrayList list = getAllNetworks();
    for (Iterator i = list.iterator(); i.hasNext(); )
    {
      BDnp3Network network = (BDnp3Network) i.next();
      network.configFatal(cause);
    }
  }

  public void doDisableAllNetworks(Context cx)
  {
    // Only flips the enabled property of each listed network.
    toggleNetworks(false, cx);
  }

  public void doEnableAllNetworks(Context cx)
  {
    toggleNetworks(true, cx);
  }

  public void doUpdateMaxThreads(Context cx)
  {
    ArrayList list = getAllNetworks();
    // Three threads beyond one per network; for example, with 5 networks the count is 8.
    int count = list.size() + 3;
    // Takes the larger of the current maximum and the computed count, so this action can raise the
    // pool size but never lower it.
    count = Math.max(getThreadPool().getMaxThreads(), count);
    getThreadPool().setMaxThreads(count);
  }

  public void enqueue(Runnable task)
  {
    // The task runs on a pool thread, not on the caller's thread.
    getThreadPool().post(task);
  }


  /**
   * One static icon instance is shared by every driver.
   */
  private static BIcon icon = BIcon.std("connections.png");


  @Override
  public BIcon getIcon()
  {
    return icon;
  }

  public ArrayList getAllNetworks()
  {

    ArrayList list = new ArrayList();

    // The cursor visits descendants at any depth, not only direct children; the list is empty when
    // there are none.
    ComponentTreeCursor cur = new ComponentTreeCursor(this, BDnp3Network.TYPE, null);
    while (cur.next(BDnp3Network.class))
    {
      list.add(cur.get());
    }

    return list;
  }

  public Type[] getServiceTypes()
  {
    // Registers under this class's own TYPE, which is the key started() looks up with
    // Sys.getService.
    return new Type[]{TYPE};
  }

  public IFuture post(Action action, BValue arg, Context cx)
  {
    // The action runs later on a pool thread; returning null gives the caller no future to wait on
    // or read a result from.
    enqueue(new Invocation(this, action, arg, cx));
    return null;
  }

  public void serviceStarted()
  {
  }

  public void serviceStopped()
  {
  }

  @Override
  public void started()
    throws Exception
  {
    try
    {
      // super.started runs first, so the service lookup sees a started component.
      super.started();
      // If another component is registered for this type, this one faults and throws, which aborts
      // its own start.
      if (Sys.getService(TYPE) != this)
      {
        this.configFatal("Only one Dnp3Driver node per station");
        throw new IllegalStateException("Only one Dnp3Driver node per station");
      }
    }
    catch (ServiceNotFoundException e)
    {
      // When no service is registered, this faults but does not throw, so startup continues.
      this.configFatal("Dnp3Driver not registered as a service");
    }
  }

  private void toggleNetworks(boolean enabled, Context cx)
  {
    ArrayList list = getAllNetworks();
    for (Iterator i = list.iterator(); i.hasNext(); )
    {
      BDnp3Network network = (BDnp3Network) i.next();
      // cx is not passed on; each network's enabled property is set with no context.
      network.setEnabled(enabled);
    }
  }


}
