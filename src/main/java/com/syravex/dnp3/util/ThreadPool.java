/*
 * Runs Runnables in FIFO order on daemon worker threads that grow on demand and shrink back to a
 * minimum. enqueue adds under the pool's monitor, starts a worker if none is idle and the count is
 * below max, and wakes one waiter. Each worker counts itself idle while it waits up to five
 * seconds at a time, then runs its task outside the lock. The idle count, thread count and queue
 * are updated under that monitor, and getService hands out one shared instance.
 */
package com.syravex.dnp3.util;

import java.util.LinkedList;

public class ThreadPool
{
  public ThreadPool()
  {
    this("DNP3 Application Thread");
  }
  public ThreadPool(int min, int max)
  {
    this.name = "DNP3 Application Thread";
    this.min = min;
    this.max = max;
  }
  public ThreadPool(String name)
  {
    this.name = name;
    min = 1;
    // Five threads per processor, e.g. 20 on a 4-processor machine.
    max = getAvailableProcessors()*5;
  }
  public ThreadPool(String name, int min, int max)
  {
    this.name = name;
    this.min = min;
    this.max = max;
  }

  /**
   * Lazy and synchronized, so two threads calling at the same time get the same pool.
   */
  public static synchronized ThreadPool getService()
  {
    if (service == null)
      service = new ThreadPool("DNP3 Application Thread");

    return service;
  }

  public synchronized void enqueue(Runnable r)
  {
    queue.add(r);
    checkThreads();
    notify();
  }

  public static int getAvailableProcessors()
  {
    try
    {
      return Runtime.getRuntime().availableProcessors();
    }
    catch(Throwable e)
    {
      // Falls back to 2 if the runtime query throws.
      return 2;
    }
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setLimits(int min, int max)
  {
    this.min = min;
    this.max = max;
  }


  /**
   * Callers hold the monitor; one thread is added per call, so a burst of enqueues while none is
   * idle adds one thread per task until max.
   */
  protected void checkThreads()
  {
    if (idleThreads == 0 && numThreads < max)
    {
      numThreads++;
      new MyThread(name).start();
    }
  }

  protected void finalize() throws Throwable
  {
    // Workers check alive on each loop pass and after each wait, so they stop within one
    // five-second wait.
    alive = false;
  }

  private Runnable dequeue()
  {
    // Returns null on an empty queue rather than throwing.
    if (queue.size() == 0)
      return null;
    return (Runnable)queue.remove(0);
  }


  private class MyThread extends Thread
  {
    public MyThread(String name)
    {
      super(name);
      setDaemon(true);
    }

    public void run()
    {
      try
      {
        int attempts = 0;
        Runnable r = null;
        while (alive)
        {
          synchronized (ThreadPool.this)
          {
            // Counting itself idle before taking a task keeps checkThreads from starting a thread
            // that this worker could cover.
            idleThreads++;
            attempts = 0;
            while (r == null && alive)
            {
              r = dequeue();
              if (r == null)
              {
                // Surplus threads above the minimum exit after several idle waits.
                if (++attempts > 4 && numThreads > min)
                {
                  idleThreads--;
                  numThreads--;
                  return;
                }
                // The timed wait lets attempts advance without notify; a surplus thread leaves
                // after about four empty waits, roughly 20 seconds.
                try { ThreadPool.this.wait(5000L); } catch(Exception e) {}
              }
            }
            idleThreads--;

            // Passes the wakeup on so another waiter can take remaining tasks, and starts a thread
            // if no idle worker is left.
            ThreadPool.this.notify();
            checkThreads();
          }

          if (r != null)
          {
            // Runs outside the lock so tasks do not block enqueue or one another; a task that throws
            // is printed and the thread goes on with the queue.
            try { r.run(); } catch (Exception x) { x.printStackTrace(); }
            r = null;
          }
        }
      }
      catch (Exception x) { x.printStackTrace(); }
      // The idle-exit path returns before this point, having already decremented, so the count is
      // not lowered twice.
      synchronized (ThreadPool.this) { numThreads--;}
    }
  }


  private boolean alive      = true;
  private int idleThreads    = 0;
  private int max            = 5;
  private int min            = 1;
  private String name;
  private int numThreads     = 0;
  private LinkedList queue   = new LinkedList();
  /**
   * Created on the first getService call.
   */
  private static ThreadPool service;
}
