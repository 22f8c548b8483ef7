// Stand-in for the host's worker model (Niagara-style station framework): a queued action call.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** Runs the action's do-method directly (never through post again). */
public class Invocation
  implements Runnable
{
  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target;
    this.action = action;
    this.arg = arg;
    this.cx = cx;
  }

  public void run() { target.doInvoke(action, arg, cx); }

  public String toString() { return action + " on " + target.toPathString(); }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
