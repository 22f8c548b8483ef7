// Stand-in for the host's driver framework: polls its subscribed pollables at a rate on a thread of its own.
package javax.baja.driver.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;

public abstract class BPollScheduler
  extends BComponent
  implements Runnable
{
  /**
   * One rate serves every pollable here; the real scheduler sorts pollables into fast, normal and
   * slow buckets, each with its own rate.
   */
  public static final Property pollRate = newProperty(0, BRelTime.makeSeconds(5), null);
  public BRelTime getPollRate() { return (BRelTime)get(pollRate); }

  public abstract void doPoll(BIPollable p) throws Exception;

  public void subscribe(BIPollable p) { synchronized (subs) { subs.add(p); } }
  public void unsubscribe(BIPollable p) { synchronized (subs) { subs.remove(p); } }

  public synchronized void started() throws Exception
  {
    thread = new Thread(this, "PollScheduler:" + getParent().getName());
    thread.setDaemon(true);
    thread.start();
  }

  public synchronized void stopped() throws Exception
  {
    thread = null;
    notifyAll();
  }

  public void run()
  {
    while (true)
    {
      synchronized (this) { if (thread != Thread.currentThread()) return; }
      ArrayList<BIPollable> list;
      synchronized (subs) { list = new ArrayList<>(subs); }
      for (BIPollable p : list)
        try { doPoll(p); }
        catch (Exception e) { e.printStackTrace(); }
      synchronized (this)
      {
        try { if (thread == Thread.currentThread()) wait(Math.max(100, getPollRate().getMillis())); }
        catch (InterruptedException e) { return; }
      }
    }
  }

  private final LinkedHashSet<BIPollable> subs = new LinkedHashSet<>();
  private Thread thread;
}
