// Stand-in for the host's driver framework: pings a network and its devices at a frequency.
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public class BPingMonitor
  extends BComponent
  implements Runnable
{
  public static final Property pingFrequency = newProperty(0, BRelTime.makeSeconds(60), null);
  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }

  public void started() { if (Sys.atSteadyState()) atSteadyState(); }

  /** A new frequency applies at once: the waiting thread pings and then waits the new time. */
  public synchronized void changed(Property p, Context cx) { if (p == pingFrequency) notifyAll(); }

  /** Starts the monitor's thread, which pings at once and then once each ping frequency. */
  public synchronized void atSteadyState()
  {
    if (thread != null || !(getParent() instanceof BDeviceNetwork)) return;
    thread = new Thread(this, "PingMonitor:" + getParent().getName());
    thread.setDaemon(true);
    thread.start();
  }

  public synchronized void stopped()
  {
    thread = null;
    notifyAll();
  }

  public void run()
  {
    // a network added to a running station starts its later parts (its message queue) after this monitor
    for (BComponent k : ((BComponent)getParent()).getChildComponents())
      while (!k.isRunning())
        synchronized (this)
        {
          try { if (thread != Thread.currentThread()) return; wait(10); }
          catch (InterruptedException e) { return; }
        }
    while (true)
    {
      synchronized (this) { if (thread != Thread.currentThread()) return; }
      BDeviceNetwork net = (BDeviceNetwork)getParent();
      if (!net.isDisabled() && !net.isFault())
      {
        ping(net);
        for (BDevice d : net.getDevices())
          if (!d.isDisabled() && !d.isFault()) ping(d);
      }
      synchronized (this)
      {
        try { if (thread == Thread.currentThread()) wait(Math.max(100, getPingFrequency().getMillis())); }
        catch (InterruptedException e) { return; }
      }
    }
  }

  private static void ping(BDriverComponent c)
  {
    try { c.postPing(); }
    catch (Exception e) { c.getLogger().warning("ping: " + e); }
  }

  private Thread thread;
}
