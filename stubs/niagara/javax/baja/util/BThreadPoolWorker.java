// Stand-in for the host's worker model (Niagara-style station framework): a pool worker component.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BThreadPoolWorker
  extends BComponent
{
  /** Default 50: receivers each hold a pool thread while they run; the rest serve the queues. */
  public static final Property maxThreads = newProperty(0, 50, null);

  public int getMaxThreads() { return getInt(maxThreads); }
  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }

  public abstract Worker getWorker();

  public void started() throws Exception
  {
    super.started();
    applyMaxThreads();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == maxThreads) applyMaxThreads();
  }

  private void applyMaxThreads()
  {
    Worker w = getWorker();
    if (w instanceof ThreadPoolWorker) ((ThreadPoolWorker)w).setMaxThreads(getMaxThreads());
  }
}
