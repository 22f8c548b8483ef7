/*
 * Two-level message queue for a BDnp3Network parent that merges messages with the same coalesce
 * key. enqueue files a message as urgent or normal and asks the network to run this Runnable. Each
 * run takes one message, urgent first, executes it, and asks to be run again while work remains.
 * Each list has a TreeMap by coalesce key that blocks duplicates; both are guarded by the list's
 * own monitor. The sizes are mirrored into read-only transient properties.
 */
package com.syravex.dnp3.util;

import com.syravex.dnp3.BDnp3Network;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3MessageQueue
  extends BComponent
  implements Runnable
{
  @Override
  public Type getType() { return TYPE; }

  public int  getNormalMessages() { return getInt(normalMessages); }

  public int  getUrgentMessages() { return getInt(urgentMessages); }

  public void setNormalMessages(int v) { setInt(normalMessages, v, null); }

  public void setUrgentMessages(int v) { setInt(urgentMessages, v, null); }

  public void clear() { invoke(BDnp3MessageQueue.clear, null, null); }

  public void dump() { invoke(BDnp3MessageQueue.dump, null, null); }

  public void urgentToNormal() { invoke(BDnp3MessageQueue.urgentToNormal, null, null); }

  public void doClear()
  {
    // Each list is emptied together with its key table under the same lock, so no key is left that
    // would block later messages.
    synchronized(normalQueue)
    {
      normalQueue.clear();
      normalTable.clear();
      setNormalMessages(0);
    }

    synchronized(urgentQueue)
    {
	  urgentQueue.clear();
	  urgentTable.clear();
      setUrgentMessages(0);
    }
  }

  public void doDump()
  {
    int len = 0;

    // Prints to standard output, urgent messages first, in the order they will run.
    System.out.println("\nMessage queue dump:");

    synchronized(urgentQueue)
    {
      System.out.println("Urgent message queue:");

      len = urgentQueue.size();
      for (int i = 0; i < len; i++)
      {
        System.out.println(urgentQueue.get(i));
      }
    }

    synchronized(normalQueue)
    {
      System.out.println("Normal message queue:");

      len = normalQueue.size();
      for (int i = 0; i < len; i++)
      {
        System.out.println(normalQueue.get(i));
      }
    }
  }

  public void doUrgentToNormal()
  {
    // The urgent queue and table are emptied before re-enqueueing so enqueueNormal's urgent-key
    // check does not reject the moved messages. A moved message whose key is already in the normal
    // queue is dropped.
    ArrayList tmp = new ArrayList();

    synchronized(urgentQueue)
    {
      tmp.addAll(urgentQueue);
      urgentQueue.clear();
      urgentTable.clear();
      setUrgentMessages(0);
    }

    int len = tmp.size();
    for (int i = 0; i < len; i++)
    {
      enqueueNormal((Message)tmp.get(i));
    }
  }

  public void enqueue(Message message)
  {
    // Messages sent to a stopped queue are discarded.
    if (!isRunning())
    {
      return;
    }

    if (message.isUrgent())
    {
      enqueueUrgent(message);
    }
    else
    {
      enqueueNormal(message);
    }

    // One run is requested per enqueue; extra requests that find the queue busy or empty return
    // early in run.
    getDnp3Network().enqueue(this);
  }

  public BDnp3Network getDnp3Network()
  {
    return (BDnp3Network)getParent();
  }

  public Logger getLogger()
  {
    if (log == null)
    {
      try
      {
        // The logger is named after the network's logger plus a suffix; if building that name
        // fails, the network's own logger is used.
        log = Logger.getLogger(getDnp3Network().getLogger().getName() + "-MessageQueue");
      }
      catch (Exception x)
      {
        log = getDnp3Network().getLogger();
      }
    }

    return log;
  }

  public void run()
  {
    Message message = null;

    // Only one run processes messages at a time; a run started while another is active returns at
    // once.
    synchronized(this)
    {
      if (running)
      {
        return;
      }
      running = true;
    }

  	try
  	{
      synchronized(urgentQueue)
      {
	    // Urgent messages are always served before any normal message.
	    if (urgentQueue.size() > 0)
	    {
	      message = (Message)urgentQueue.remove(0);
	    }

	    if (message != null)
	    {
	      // The key is released as the message leaves the queue, so a new message with the same
	      // key can be queued while this one executes.
	      urgentTable.remove(message.getCoalesceKey());
	      setUrgentMessages(urgentQueue.size());
	    }
      }

      if (message == null)
      {
        synchronized(normalQueue)
        {
	      if (normalQueue.size() > 0)
	      {
	        message = (Message)normalQueue.remove(0);
	      }

	      if (message != null)
	      {
	        normalTable.remove(message.getCoalesceKey());
	        setNormalMessages(normalQueue.size());
          }
        }
      }

      if (message != null)
      {
        getLogger().info(message.toString());
        // Executes on the thread that called run.
        message.execute();
      }
    }
    finally
    {
      // The flag is cleared before asking for another run so that the next run is not turned away.
      running = false;

      // A message enqueued while this run found the queues empty was refused a run of its own.
      if (message != null || urgentQueue.size() > 0 || normalQueue.size() > 0)
      {
	    getDnp3Network().enqueue(this);
      }
    }
  }

  @Override
  public void stopped()
    throws Exception
  {
    // Queued messages are dropped when the component stops.
    clear();
    super.stopped();
  }

  private void enqueueNormal(Message message)
  {
    // A normal message is refused while a message with the same key waits in the urgent queue, so
    // it would not run twice.
    synchronized(urgentQueue)
    {
      if (urgentTable.get(message.getCoalesceKey()) != null)
      {
        return;
      }
    }

    synchronized(normalQueue)
    {
      if (normalTable.get(message.getCoalesceKey()) != null)
      {
        return;
      }

      normalTable.put(message.getCoalesceKey(), message);
      normalQueue.add(message);
      setNormalMessages(normalQueue.size());
    }
  }

  private void enqueueUrgent(Message message)
  {
    synchronized(urgentQueue)
    {
      // The first message with a key keeps its place; later ones with the same key are discarded
      // until it is dequeued.
      if (urgentTable.get(message.getCoalesceKey()) != null)
      {
        return;
      }

      urgentTable.put(message.getCoalesceKey(), message);
      urgentQueue.add(message);
      setUrgentMessages(urgentQueue.size());
    }
  }

  public static final Property normalMessages =
	newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
  public static final Property urgentMessages =
	newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  public static final Action clear =
	newAction(Flags.HIDDEN, null);
  public static final Action dump =
	newAction(0, null);
  public static final Action urgentToNormal =
	newAction(Flags.HIDDEN, null);

  public static final Type TYPE = Sys.loadType(BDnp3MessageQueue.class);

  private Logger log = null;
  private volatile boolean running = false;

  private ArrayList normalQueue = new ArrayList();
  private TreeMap   normalTable = new TreeMap();

  private ArrayList urgentQueue = new ArrayList();
  private TreeMap   urgentTable = new TreeMap();
}
