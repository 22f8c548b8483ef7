// Stand-in for the host's Workbench (Niagara-style station framework): what a discovery job found.
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

public abstract class MgrLearn
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  /** The job at ord (as a discovery action returns it). */
  public void setJob(BOrd ord) { job = ord == null ? null : (BJob)ord.get(); }

  public BJob getJob() { return job; }

  public abstract void jobComplete(BJob job);

  public void updateRoots(Object[] roots) { this.roots = roots == null ? new Object[0] : roots; }

  public Object[] getRoots() { return roots; }

  public abstract MgrTypeInfo[] toTypes(Object discovered);
  public abstract void toRow(Object discovered, MgrEditRow row) throws Exception;
  protected abstract MgrColumn[] makeColumns();

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = MgrColumn.init(makeColumns(), manager);
    return columns;
  }

  /** The roots as a table: the column names, then what each cell paints. */
  public String toText() { return MgrColumn.toText(getColumns(), getRoots()); }

  /** Waits up to ms for jobComplete of the current job to have run; gives the roots. */
  public synchronized Object[] waitForRoots(long ms) throws InterruptedException
  {
    long end = System.currentTimeMillis() + ms;
    while (job == null || done != job)
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0) throw new IllegalStateException("Job not complete: " + job);
      wait(left);
    }
    return roots;
  }

  /** A daemon thread calls jobComplete(j) once j has ended; it gives up when the station stops. */
  void watch(BJob j)
  {
    BStation st = Sys.getStation();
    Thread t = new Thread(() ->
    {
      try
      {
        while (!ended(j.getJobState()))
        {
          if (Sys.getStation() != st) return;
          Thread.sleep(20);
        }
        jobComplete(j);
      }
      catch (InterruptedException e) { return; }
      finally { synchronized (this) { if (ended(j.getJobState())) done = j; notifyAll(); } }
    }, "Learn " + j.getName());
    t.setDaemon(true);
    t.start();
  }

  private static boolean ended(BJobState s) { return s == BJobState.success || s == BJobState.failed || s == BJobState.canceled; }

  private final BAbstractManager manager;
  private volatile BJob job;
  private volatile Object[] roots = new Object[0];
  private BJob done;
  private MgrColumn[] columns;
}
