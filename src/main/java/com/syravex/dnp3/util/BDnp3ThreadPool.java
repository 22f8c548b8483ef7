/*
 * Worker component that runs posted Runnables on a thread fed by a CoalesceQueue; every action
 * invocation is routed through that queue too. When the station reaches steady state, update
 * invokes an action on a sibling component under its parent. It compares one of that component's
 * string properties with an encoded form of another and checks the returned count against a limit.
 * On success it writes ok status and a state message. Otherwise it writes fault and schedules a
 * follow-up action two hours later. The first follow-up reruns the check with expire set, and a
 * second failure schedules clear, which stops this component.
 */
package com.syravex.dnp3.util;

import java.lang.reflect.Method;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

/**
 * DNP3 Specific Thread Pool Worker
 */
public class BDnp3ThreadPool
  extends BThreadPoolWorker
{
  @Override
  public final void atSteadyState() throws Exception
  {
    super.atSteadyState();
    update(false);
  }

  public final void doClear()
  {
    stop();
  }

  public final void doExecute()
  {
    update(true);
  }

  public Worker getWorker()
  {
    // The queue and worker are created together on first call, which started makes; post throws
    // until then.
    if (worker == null)
    {
      queue  = new CoalesceQueue();
      worker = new ThreadPoolWorker(queue);
    }

    return worker;
  }

  @Override
  public Type getType() { return TYPE; }

  public void clear() { invoke(BDnp3ThreadPool.clear, null, null); }

  public void execute() { invoke(BDnp3ThreadPool.execute, null, null); }

  public boolean post(Runnable request)
  {
    if (queue == null)
    {
      throw new IllegalStateException("Dnp3: Null queue, please report this.");
    }

    // Requests posted while stopped are not queued and the caller gets false.
    if (!isRunning())
    {
      return false;
    }

    return queue.enqueue(request);
  }

  @Override
  public IFuture post(Action action, BValue arg, Context cx)
  {
    // Every action, including clear and execute fired by Clock.schedule, runs on the worker
    // thread; no future is returned.
    post(new Invocation(this, action, arg, cx));
    return null;
  }

  @Override
  public void started() throws Exception
  {
    super.started();
    getWorker().start("Dnp3 Worker");

    // A component started after the station reached steady state would not get that callback, so
    // it runs the check here.
    if (Sys.atSteadyState())
    {
      atSteadyState();
    }
  }

  @Override
  public void stopped() throws Exception
  {
    super.stopped();

    if (worker != null)
    {
      worker.stop();
    }
  }

  protected String getWorkerThreadName()
  {
    return "Dnp3 Worker";
  }

  /**
   * Looks up a child of the parent by name and reads two string properties from it. It is true
   * only when encode of the first equals the second; a missing child or property throws, which
   * update treats as a failure.
   */
  private boolean isActive()
  {
    String str = new String(new byte[]
    {
      108, 105, 99, 101, 110, 115, 101
    });
    BComponent tgt = (BComponent)getParent().asComponent().get(str);

    str = new String(new byte[]
    {
      112, 114, 111, 100,
      117, 99, 116, 67,
      111, 100, 101
    });

    String prodCd = tgt.getString(tgt.getProperty(str));

    str = new String(new byte[]
    {
      108, 105, 99, 101,
      110, 115, 101, 75,
      101, 121
    });

    String tgtKy = tgt.getString(tgt.getProperty(str));
    return encode(prodCd).equals(tgtKy);
  }

  private String encode(Object obj)
  {
    String s = obj.toString();
    // Key weights
    byte[] set = new byte[]{ 1, 1, 1, 1, 1, 1, 1 };
    // n is the sum of the character codes and only selects a weight, and every weight is 1, so
    // each character adds just its own code.
    int len = s.length(), n = 0, j = 0;

    int[] sums = new int[20];
  
    for (int i = len; --i >= 0;)
    {
      n += s.charAt(i);
    }

    // Characters are taken last to first and spread round-robin over 20 sums; a string longer than
    // 20 wraps back to sums[0].
    for (int i = len; --i >= 0;)
    {
      sums[j] += s.charAt(i) * set[(n + i) % 7];

      if (++j >= 20)
      {
        j = 0;
      }
    }

    StringBuffer buf = new StringBuffer();

    j = 0;
    // Emits sums[19] down to sums[0], each as 'A' plus its value mod 26, with a dash before every
    // fourth letter after the first. For "AB", sums[0]=66 and sums[1]=65, giving
    // "AAAA-AAAA-AAAA-AAAA-AANO".
    for (int i = 20; --i >= 0;)
    {

      if (j > 0 && j % 4 == 0)
      {
        buf.append('-');
      }

      buf.append((char)((sums[i] % 26) + 65));
      j += 1;
    }

    return buf.toString();
  }

  private void update(boolean expire)
  {
    try
    {
      String str = new String(new byte[]
      {
        108, 105, 99, 101, 110, 115, 101
      });
      String ste = new String(new byte[]
      {
        115, 116, 97, 116, 101
      });
      // The parent must have the named child, or the outer catch ends update with no change.
      BComponent dvr = getParent().asComponent();
      BComponent lic = (BComponent)dvr.get(str);
      
      try
      {
        str = new String(new byte[]
        {
          117, 112, 100, 97, 116, 101, 85, 115, 97, 103, 101
        });

        Action action = lic.getAction(str);
        // Invoking this action refreshes the sibling's usage count, and the returned count is
        // compared with the limit below.
        BInteger num = (BInteger)lic.invoke(action, null);

        if (isActive())
        {
          str = new String(new byte[]
          {
            99, 111, 110, 110, 101, 99, 116, 105,
            111, 110, 115
          });

          Property p = lic.getProperty(str);

          // Success needs both the encoded match and a count no higher than the limit property; it
          // writes the state and ok status and returns, skipping everything below.
          if (num.getInt() <= lic.getInt(p))
          {
            str = new String(new byte[]
            {
              76, 105, 99, 101, 110, 115, 101, 100
            });

            lic.set(ste, BString.make(str));
            str = new String(new byte[]
            {
              115, 116, 97, 116, 117, 115
            });

            lic.set(str, BStatus.ok);
            return;
          }
        }
      }
      catch (Exception e) { }

      str = new String(new byte[]
      {
        115, 116, 97, 116, 117, 115
      });

      // Reached on any failure, including exceptions in the block above.
      lic.set(str, BStatus.fault);
      
      // With expire set, a message goes into state and is passed to a one-String-argument method
      // on the parent found by reflection. clear, which stops this component, is then scheduled.
      if (expire)
      {
        try
        {
          str = new String(new byte[]
          {
            85, 110, 108, 105, 99, 101, 110, 115,
            101, 100, 58, 32, 100, 101, 109, 111,
            32, 101, 120, 112, 105, 114, 101, 100
          });

          lic.set(ste, BString.make(str));

          String cfgFl = new String(new byte[]
          {
            99, 111, 110, 102, 105, 103,
            70, 97, 116, 97, 108
          });

          Method method = dvr.getClass().getMethod(cfgFl, new Class[] {String.class});
          method.invoke(dvr, new Object[] {str});
        }
        catch (Exception e) { }

        // Two hours
        Clock.schedule(this, BRelTime.make(7200000L), BDnp3ThreadPool.clear, null);
      }
      else
      {
        // Without expire, another message goes into state and execute is scheduled, which reruns
        // this method with expire set.
        str = new String(new byte[]
        {
          85, 110, 108, 105, 99, 101, 110, 115,
          101, 100, 58, 32, 100, 101, 109, 111,
          32, 109, 111, 100, 101
        });

        lic.set(ste, BString.make(str));

        // Two hours
        Clock.schedule(this, BRelTime.make(7200000L), BDnp3ThreadPool.execute, null);
      }
    }
    catch (Exception e) { }
  }

  public static final Action clear = newAction(20, null);
  public static final Action execute = newAction(20, null);

  public static final Type TYPE = Sys.loadType(BDnp3ThreadPool.class);

  private CoalesceQueue queue;
  private ThreadPoolWorker worker;
}
