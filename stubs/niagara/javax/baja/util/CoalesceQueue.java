// Stand-in for the host's worker model (Niagara-style station framework): a queue of Runnables.
package javax.baja.util;

import java.util.LinkedList;

public class CoalesceQueue
{
  public synchronized boolean enqueue(Runnable r)
  {
    queue.add(r);
    notifyAll();
    return true;
  }

  /** The next Runnable, waiting for one. */
  public synchronized Runnable dequeue() throws InterruptedException
  {
    while (queue.isEmpty()) wait();
    return queue.removeFirst();
  }

  private final LinkedList<Runnable> queue = new LinkedList<>();
}
