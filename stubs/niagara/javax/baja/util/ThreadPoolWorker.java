// Stand-in for the host's worker model (Niagara-style station framework): a queue run by a pool.
package javax.baja.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs the queue's Runnables on up to maxThreads daemon threads. */
public class ThreadPoolWorker
  extends Worker
{
  public ThreadPoolWorker(CoalesceQueue queue) { this.queue = queue; }

  public synchronized void setMaxThreads(int n)
  {
    max = Math.max(1, n);
    if (pool != null)
    {
      if (max > pool.getMaximumPoolSize()) { pool.setMaximumPoolSize(max); pool.setCorePoolSize(max); }
      else { pool.setCorePoolSize(max); pool.setMaximumPoolSize(max); }
    }
  }

  public synchronized void start(String name)
  {
    if (dispatcher != null) return;
    AtomicInteger n = new AtomicInteger();
    ThreadPoolExecutor p = new ThreadPoolExecutor(max, max, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r ->
    {
      Thread t = new Thread(r, name + " " + n.incrementAndGet());
      t.setDaemon(true);
      return t;
    });
    p.allowCoreThreadTimeOut(true);
    pool = p;
    dispatcher = new Thread(() ->
    {
      try
      {
        while (true)
        {
          Runnable r = queue.dequeue();
          p.execute(() ->
          {
            try { r.run(); }
            catch (Throwable e) { System.err.println(name + ": " + r + ": " + e); }
          });
        }
      }
      catch (InterruptedException | java.util.concurrent.RejectedExecutionException e) { }
    }, name);
    dispatcher.setDaemon(true);
    dispatcher.start();
  }

  /** Ends the dispatching; running work ends on its own, queued work is dropped. */
  public synchronized void stop()
  {
    if (dispatcher == null) return;
    dispatcher.interrupt();
    pool.shutdownNow();
    dispatcher = null;
    pool = null;
  }

  private final CoalesceQueue queue;
  private int max = 50;
  private Thread dispatcher;
  private ThreadPoolExecutor pool;
}
