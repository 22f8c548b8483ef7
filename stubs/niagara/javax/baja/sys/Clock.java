// Stand-in for the host's clock (Niagara-style station framework): time and one-shot action timers.
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }

  /** Invokes the action on the component once after the delay; cancel() on the ticket stops it. */
  public static synchronized Ticket schedule(BComponent c, BRelTime delay, Action a, BValue arg)
  {
    if (timer == null) timer = new Timer("Clock", true);
    Ticket t = new Ticket(c, a, arg);
    timer.schedule(t, Math.max(0, delay.getMillis()));
    return t;
  }

  /** Ends the timer thread and every ticket (the station stops). */
  static synchronized void cancelAll()
  {
    if (timer != null) timer.cancel();
    timer = null;
  }

  public static class Ticket
    extends TimerTask
  {
    Ticket(BComponent c, Action a, BValue arg) { this.c = c; this.a = a; this.arg = arg; }

    /** Runs on a thread of its own, so a long action does not hold up the other timers. */
    public void run()
    {
      if (!c.isRunning()) return;
      Thread t = new Thread(() ->
      {
        try { c.invoke(a, arg, null); }
        catch (Throwable e) { System.err.println("Timer " + a + " on " + c.toPathString() + ": " + e); }
      }, "Clock " + a.getName());
      t.setDaemon(true);
      t.start();
    }

    private final BComponent c;
    private final Action a;
    private final BValue arg;
  }

  private static Timer timer;
}
