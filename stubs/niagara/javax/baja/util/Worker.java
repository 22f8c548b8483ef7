// Stand-in for the host's worker model (Niagara-style station framework): runs queued work.
package javax.baja.util;

public abstract class Worker
{
  public abstract void start(String name);
}
