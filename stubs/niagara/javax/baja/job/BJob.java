// Stand-in for the host's jobs (Niagara-style station framework): work that runs on its own thread.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public abstract class BJob
  extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY, 0, null);
  public static final Property startTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Action cancel = newAction(0, null);

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public int getProgress() { return getInt(progress); }
  public void setProgress(int v) { setInt(progress, v, null); }
  public void setStartTime(BAbsTime v) { set(startTime, v, null); }

  /** The work, run on the job's own thread; the job ends when success, failed or canceled is called. */
  public abstract void doRun(Context cx) throws Exception;

  /**
   * Puts the job under the station's "Jobs" component, runs doRun on a thread of its own and
   * returns the job's ord.
   */
  public BOrd submit(Context cx)
  {
    BStation st = Sys.getStation();
    if (st == null) throw new IllegalStateException("No station running");
    BComponent jobs;
    synchronized (BJob.class)
    {
      jobs = (BComponent)st.get("Jobs");
      if (jobs == null) st.add("Jobs", jobs = new BComponent());
      int n = 1;
      while (jobs.getSlot(getType().getTypeName() + n) != null) ++n;
      jobs.add(getType().getTypeName() + n, this);
    }
    setJobState(BJobState.running);
    setStartTime(BAbsTime.now());
    Thread t = new Thread(() ->
    {
      try { doRun(cx); }
      catch (Throwable e) { failed(e); }
    }, "Job " + getName());
    t.setDaemon(true);
    t.start();
    return getSlotPathOrd();
  }

  public void progress(int percent) { setProgress(percent); }

  public void success() { end(BJobState.success); setProgress(100); }

  public void canceled() { end(BJobState.canceled); }

  public void failed(Throwable t)
  {
    log().message("Failed: " + t);
    end(BJobState.failed);
  }

  private void end(BJobState s)
  {
    setJobState(s);
    set(endTime, BAbsTime.now());
  }

  public JobLog log() { return log; }

  public void resetLog() { log = new JobLog(); }

  /** Jobs stay in the station until it stops, so a lease has nothing more to keep. */
  public void lease(long millis) {}

  private volatile JobLog log = new JobLog();
}
