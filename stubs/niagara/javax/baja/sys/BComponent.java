// Stand-in for the host's component model (Niagara-style station framework): lifecycle and actions.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BComponent
  extends BComplex
{
////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void clockChanged(BRelTime offset) throws Exception {}

  public boolean isRunning() { return running; }

  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isChildLegal(BComponent child) { return true; }
  public boolean isNavChild() { return true; }

  /** Starts this component, then its child components (parent first). */
  void startTree()
  {
    if (running) return;
    running = true;
    try { started(); }
    catch (Throwable e) { System.err.println("Cannot start " + toPathString() + ": " + e); }
    for (BComponent c : getChildComponents()) c.startTree();
  }

  void steadyTree()
  {
    try { atSteadyState(); }
    catch (Throwable e) { System.err.println("atSteadyState " + toPathString() + ": " + e); }
    for (BComponent c : getChildComponents()) c.steadyTree();
  }

  /** Stops the child components, then this one. */
  public void stop()
  {
    if (!running) return;
    for (BComponent c : getChildComponents()) c.stop();
    running = false;
    try { stopped(); }
    catch (Throwable e) { System.err.println("Cannot stop " + toPathString() + ": " + e); }
  }

  void attached(BValue v) { if (running && v instanceof BComponent) ((BComponent)v).startTree(); }
  void detached(BValue v) { if (v instanceof BComponent) ((BComponent)v).stop(); }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  /** An ASYNC action goes through post; any other runs now and gives its result. */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if (a.body == null && (getFlags(a) & Flags.ASYNC) != 0)
    {
      post(a, arg, cx);
      return null;
    }
    return doInvoke(a, arg, cx);
  }

  /** Runs the action at once on this thread: a BAction slot's invoke, else the doXxx method. */
  public BValue doInvoke(Action a, BValue arg, Context cx)
  {
    try
    {
      if (a.body != null) return a.body.invoke(this, arg);
      String n = a.getName();
      n = "do" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
      for (Method m : getClass().getMethods())
      {
        if (!m.getName().equals(n) || m.getParameterCount() > 2) continue;
        Class<?>[] ts = m.getParameterTypes();
        Object[] args = new Object[ts.length];
        boolean ok = true;
        for (int i = 0; i < ts.length; ++i)
        {
          if (ts[i] == Context.class) args[i] = cx;
          else if (BValue.class.isAssignableFrom(ts[i]) && (arg == null || ts[i].isInstance(arg))) args[i] = arg;
          else ok = false;
        }
        if (!ok) continue;
        Object r = m.invoke(this, args);
        return r instanceof BValue ? (BValue)r : null;
      }
      throw new IllegalStateException("No method " + n + " in " + getType());
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      if (t instanceof Error) throw (Error)t;
      throw new RuntimeException(t);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  /** Runs the action on a thread of its own; subclasses queue it elsewhere. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    Thread t = new Thread(new Invocation(this, action, arg, cx), "Post " + action.getName());
    t.setDaemon(true);
    t.start();
    return null;
  }

////////////////////////////////////////////////////////////////
// Naming
////////////////////////////////////////////////////////////////

  public BComponentSpace getComponentSpace()
  {
    BComplex c = this;
    while (c.getParent() != null) c = c.getParent();
    return c instanceof BStation ? ((BStation)c).space : null;
  }

  /**
   * This stub takes the handle from a JVM-wide counter when the component is constructed, whether
   * or not it is in a station. Niagara gives a component its handle when it is mounted in a
   * component space.
   */
  public BOrd getHandleOrd() { return BOrd.make("h:" + handle); }

  public BOrd getNavOrd()
  {
    BComponentSpace s = getComponentSpace();
    return s == null ? getSlotPathOrd() : BOrd.make(s.getOrdInSession(), getSlotPathOrd());
  }

  public String toString() { return getType() + " " + toPathString(); }

  private static final AtomicInteger HANDLES = new AtomicInteger();

  private final String handle = Integer.toHexString(HANDLES.incrementAndGet());
  private volatile boolean running;
}
