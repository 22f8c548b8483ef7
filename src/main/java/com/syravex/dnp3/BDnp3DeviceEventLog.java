/*
 * Schedules and sends event-class polls for the parent DNP3 device, with one independent timer for
 * each of classes 1, 2 and 3. Each startClassNPollTimer cancels the previous ticket. If that class
 * is switched on, it schedules the matching pollClassN action after the class's poll frequency and
 * publishes the expected time in classNNextPoll. The doPoll actions only enqueue an
 * EventPollMessage on the device, carrying this log and a class number from 1 to 4; performPoll
 * takes the same numbers, with 4 meaning all three classes. performClassNPoll sends a fixed
 * request header through sendEventPoll, records classNLastPoll and re-arms its own timer in a
 * finally block. The tickets are the only state kept outside the properties, and they are
 * cancelled on stop or when enabled is turned off.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.message.EventPollMessage;
import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.Crc;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Must sit directly under a BDnp3Device, because getDevice casts the parent without checking it
 * and every poll path goes through getDevice.
 */
public class BDnp3DeviceEventLog
  extends BComponent
{
  //region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off

////////////////////////////////////////////////////////////////
// Property "enabled"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>enabled</code> property.
   */
  public static final Property enabled = newProperty(0, false, null);
  /**
   * Master switch: performPoll ignores every request while it is false, and changing it on a
   * running component starts or cancels all three class timers.
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class1</code> property.
   */
  public static final Property class1 = newProperty(0, false, null);
  /**
   * Gates two things: whether startClass1PollTimer schedules a ticket at all, and whether
   * performClass1Poll sends anything when it runs.
   */
  public boolean getClass1() { return getBoolean(class1); }
  public void setClass1(boolean v) { setBoolean(class1, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class1PollFrequency"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class1PollFrequency</code> property.
   */
  public static final Property class1PollFrequency = newProperty(0, BRelTime.makeSeconds(30), null);
  /**
   * Delay from each re-arm to the next class-1 poll, 30 seconds by default; for example, re-arming
   * at 10:00:00 gives a class1NextPoll of 10:00:30.
   */
  public BRelTime getClass1PollFrequency() { return (BRelTime)get(class1PollFrequency); }
  public void setClass1PollFrequency(BRelTime v) { set(class1PollFrequency, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class1LastPoll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class1LastPoll</code> property.
   */
  public static final Property class1LastPoll = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  /**
   * Written only after sendEventPoll returns without throwing, using the time taken just after the
   * send.
   */
  public BAbsTime getClass1LastPoll() { return (BAbsTime)get(class1LastPoll); }
  public void setClass1LastPoll(BAbsTime v) { set(class1LastPoll, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class1NextPoll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class1NextPoll</code> property.
   */
  public static final Property class1NextPoll = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  /**
   * Holds now plus the class-1 frequency when a ticket is scheduled, or BAbsTime.NULL when class 1
   * is off and nothing is pending.
   */
  public BAbsTime getClass1NextPoll() { return (BAbsTime)get(class1NextPoll); }
  public void setClass1NextPoll(BAbsTime v) { set(class1NextPoll, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class2</code> property.
   */
  public static final Property class2 = newProperty(0, false, null);
  /**
   * Gates class-2 scheduling and sending in the same way class1 does for class 1.
   */
  public boolean getClass2() { return getBoolean(class2); }
  public void setClass2(boolean v) { setBoolean(class2, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class2PollFrequency"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class2PollFrequency</code> property.
   */
  public static final Property class2PollFrequency = newProperty(0, BRelTime.makeSeconds(30), null);
  /**
   * Class-2 re-arm delay, also 30 seconds by default and independent of the other classes.
   */
  public BRelTime getClass2PollFrequency() { return (BRelTime)get(class2PollFrequency); }
  public void setClass2PollFrequency(BRelTime v) { set(class2PollFrequency, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class2LastPoll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class2LastPoll</code> property.
   */
  public static final Property class2LastPoll = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  public BAbsTime getClass2LastPoll() { return (BAbsTime)get(class2LastPoll); }
  public void setClass2LastPoll(BAbsTime v) { set(class2LastPoll, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class2NextPoll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class2NextPoll</code> property.
   */
  public static final Property class2NextPoll = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  public BAbsTime getClass2NextPoll() { return (BAbsTime)get(class2NextPoll); }
  public void setClass2NextPoll(BAbsTime v) { set(class2NextPoll, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class3</code> property.
   */
  public static final Property class3 = newProperty(0, false, null);
  /**
   * Gates class-3 scheduling and sending in the same way as the other class flags.
   */
  public boolean getClass3() { return getBoolean(class3); }
  public void setClass3(boolean v) { setBoolean(class3, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class3LastPoll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class3LastPoll</code> property.
   */
  public static final Property class3LastPoll = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getClass3LastPoll() { return (BAbsTime)get(class3LastPoll); }
  public void setClass3LastPoll(BAbsTime v) { set(class3LastPoll, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class3NextPoll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class3NextPoll</code> property.
   */
  public static final Property class3NextPoll = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  public BAbsTime getClass3NextPoll() { return (BAbsTime)get(class3NextPoll); }
  public void setClass3NextPoll(BAbsTime v) { set(class3NextPoll, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class3PollFrequency"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class3PollFrequency</code> property.
   */
  public static final Property class3PollFrequency = newProperty(0, BRelTime.makeSeconds(30), BFacets.make("showSeconds", true));
  /**
   * Class-3 re-arm delay, 30 seconds by default.
   */
  public BRelTime getClass3PollFrequency() { return (BRelTime)get(class3PollFrequency); }
  public void setClass3PollFrequency(BRelTime v) { set(class3PollFrequency, v, null); }
  
////////////////////////////////////////////////////////////////
// Action "pollAll"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>pollAll</code> action.
   */
  public static final Action pollAll = newAction(0, null);
  /**
   * Handled by doPollAll, which queues a request for all three classes at once.
   */
  public void pollAll() { invoke(pollAll, null, null); }
  
////////////////////////////////////////////////////////////////
// Action "pollClass1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>pollClass1</code> action.
   */
  public static final Action pollClass1 = newAction(0, null);
  public void pollClass1() { invoke(pollClass1, null, null); }
  
////////////////////////////////////////////////////////////////
// Action "pollClass2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>pollClass2</code> action.
   */
  public static final Action pollClass2 = newAction(0, null);
  public void pollClass2() { invoke(pollClass2, null, null); }
  
////////////////////////////////////////////////////////////////
// Action "pollClass3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>pollClass3</code> action.
   */
  public static final Action pollClass3 = newAction(0, null);
  public void pollClass3() { invoke(pollClass3, null, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3DeviceEventLog.class);
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  //@formatter:on
  //endregion

  Clock.Ticket class1Ticket;
  /**
   * Tickets returned by Clock.schedule, one per class. Each is null until its first timer starts
   * and is replaced on every re-arm, after the old one has been cancelled.
   */
  Clock.Ticket class2Ticket;
  Clock.Ticket class3Ticket;

  public void doPollAll()
  {
    // Number 4 is the value performPoll treats as all classes. The request is enqueued on the
    // device rather than sent here, so the poll runs wherever the device drains its queue.
    getDevice().enqueue(new EventPollMessage(this, 4));
  }

  public void doPollClass1()
  {
    // Number 1 matches performPoll's class-1 case.
    getDevice().enqueue(new EventPollMessage(this, 1));
  }

  public void doPollClass2()
  {
    getDevice().enqueue(new EventPollMessage(this, 2));
  }

  public void doPollClass3()
  {
    getDevice().enqueue(new EventPollMessage(this, 3));
  }

  @Override
  public void changed(Property property, Context cx)
  {
    // Changes made while the component is not running are ignored; started() arms the timers
    // instead.
    if (!isRunning()) return;

    if (property == enabled)
    {
      if (getEnabled())
      {
        // Each start method cancels its existing ticket first, so re-enabling does not leave two
        // timers running for the same class.
        startClass1PollTimer();
        startClass2PollTimer();
        startClass3PollTimer();
      }
      else
      {
        // Only the tickets are cancelled here; the NextPoll properties keep whatever times they
        // last held.
        if (class1Ticket != null)
        {
          class1Ticket.cancel();
        }

        if (class2Ticket != null)
        {
          class2Ticket.cancel();
        }

        if (class3Ticket != null)
        {
          class3Ticket.cancel();
        }
      }
    }
    else if (property == class1 || property == class1PollFrequency)
    {
      startClass1PollTimer();
    }
    else if (property == class2 || property == class2PollFrequency)
    {
      startClass2PollTimer();
    }
    else if (property == class3 || property == class3PollFrequency)
    {
      startClass3PollTimer();
    }

  }

  public BDnp3Device getDevice()
  {
    // Throws ClassCastException if the parent is some other type.
    return (BDnp3Device) this.getParent();
  }

  @Override
  public void started()
  {
    // Arms the timers based on the class flags alone; the enabled flag is checked later, when
    // performPoll runs.
    startClass1PollTimer();
    startClass2PollTimer();
    startClass3PollTimer();
  }

  @Override
  public void stopped()
  {

    // Cancelling the tickets on stop means no scheduled poll action fires for a stopped component.
    if (class1Ticket != null)
    {
      class1Ticket.cancel();
    }

    if (class2Ticket != null)
    {
      class2Ticket.cancel();
    }

    if (class3Ticket != null)
    {
      class3Ticket.cancel();
    }
  }

  public void performPoll(int pollClass)
  {
    // When disabled, this returns before any performClassNPoll runs, so their finally blocks do
    // not re-arm the timers either.
    if (!getEnabled()) return;
    // Numbers outside 1 to 4 match no case, so nothing is sent and no timer is touched.
    switch (pollClass)
    {
      case 1:
        performClass1Poll();
        break;
      case 2:
        performClass2Poll();
        break;
      case 3:
        performClass3Poll();
        break;
      case 4:
        // Case 4 polls the classes in the order 1, 2, 3; each call sends and re-arms on its own,
        // so a failure in one does not stop the others.
        performClass1Poll();
        performClass2Poll();
        performClass3Poll();
        break;
    }
  }

  private void performClass1Poll()
  {
    try
    {
      if (getClass1())
      {
        // Fixed request header for class 1; the three classes' headers differ only in the middle
        // byte (0x02, 0x03, 0x04).
        byte HEADER[] = {0x3C, 0x02, 0x06};
        sendEventPoll(HEADER);
        // Reached only if sendEventPoll did not throw.
        setClass1LastPoll(BAbsTime.now());
      }
    }
    catch (Exception e)
    {
      // Exceptions are swallowed so that the finally block can still re-arm; the stack trace is
      // printed only when device debug is on.
      if (getDevice().getDebug())
      {
        e.printStackTrace();
      }
    }
    finally
    {
      // Runs even when class 1 is off, in which case startClass1PollTimer just cancels and sets
      // class1NextPoll to NULL.
      startClass1PollTimer();
    }
  }

  private void performClass2Poll()
  {
    try
    {
      if (getClass2())
      {
        byte HEADER[] = {0x3C, 0x03, 0x06};
        sendEventPoll(HEADER);
        setClass2LastPoll(BAbsTime.now());
      }
    }
    catch (Exception e)
    {
      if (getDevice().getDebug())
      {
        e.printStackTrace();
      }
    }
    finally
    {
      startClass2PollTimer();
    }
  }

  private void performClass3Poll()
  {
    try
    {
      if (getClass3())
      {
        byte HEADER[] = {0x3C, 0x04, 0x06};
        sendEventPoll(HEADER);
        setClass3LastPoll(BAbsTime.now());
      }
    }
    catch (Exception e)
    {
      if (getDevice().getDebug())
      {
        e.printStackTrace();
      }
    }
    finally
    {
      startClass3PollTimer();
    }
  }

  /**
   * Builds one frame from a start block and a user-data block and writes it to the device's
   * receiver; it throws whatever the address, CRC, combine or write calls throw.
   */
  private void sendEventPoll(byte[] header)
    throws Exception
  {
    BDnp3Device dev = getDevice();

    // When disconnected, this returns normally without writing anything, so the caller carries on
    // exactly as it does after a send.
    if (!dev.getState().isConnected())
    {
      return;
    }

    byte[] TH_AH = {(byte) 0xC0, (byte) 0xC0, 0x01};
    byte len = 0x0B;
    byte cntrl = (byte) 0xC4;
    byte[] addressData = dev.getAddressBytes();
    // Start block: fixed bytes, the length byte, the control byte, then the four bytes from
    // getAddressBytes in the order they were returned.
    byte[] start = {0x05, 0x64, len, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};
    // The returned array replaces start, so the CRC step may change its length.
    start = Crc.addCrcData(start);

    // User data is the three fixed TH_AH bytes followed by all of header, and it gets its own
    // Crc.addCrcData pass, separate from the start block.
    byte[] userData = BDnp3Device.combine(TH_AH, header, header.length);
    userData = Crc.addCrcData(userData);

    // The final frame is the start block followed by the user-data block.
    byte[] msg = BDnp3Device.combine(start, userData, userData.length);

    if (dev.getDebug())
    {
      // The hex dump is printed before the write, so it still appears if the write then fails.
      BDnp3ProcessorUtil.printByteArrayToHex("Event Poll Output:", msg, msg.length);
    }

    dev.receiver.write(msg, 0, msg.length);
  }

  /**
   * Called from started, changed and every performClass1Poll finally block, and it always cancels
   * any pending ticket first, so at most one class-1 ticket is outstanding.
   */
  public void startClass1PollTimer()
  {
    if (class1Ticket != null)
    {
      class1Ticket.cancel();
    }

    if (getClass1())
    {
      // Fires pollClass1 once after the delay. Polling repeats only because this method is called
      // again, which performClass1Poll does in its finally block.
      class1Ticket = Clock.schedule(this, getClass1PollFrequency(), pollClass1, null);
      // Computed from its own call to now(), separately from the ticket, so the shown time can
      // differ slightly from when the ticket actually fires.
      setClass1NextPoll(BAbsTime.now().add(getClass1PollFrequency()));
    }
    else
    {
      // NULL marks that no class-1 poll is pending.
      setClass1NextPoll(BAbsTime.NULL);
    }
  }

  public void startClass2PollTimer()
  {
    if (class2Ticket != null)
    {
      class2Ticket.cancel();
    }

    if (getClass2())
    {
      // Same one-shot scheduling as class 1, using the pollClass2 action and the class-2
      // frequency.
      class2Ticket = Clock.schedule(this, getClass2PollFrequency(), pollClass2, null);
      setClass2NextPoll(BAbsTime.now().add(getClass2PollFrequency()));
    }
    else
    {
      setClass2NextPoll(BAbsTime.NULL);
    }
  }

  public void startClass3PollTimer()
  {
    if (class3Ticket != null)
    {
      class3Ticket.cancel();
    }

    if (getClass3())
    {
      // Same one-shot scheduling, using the pollClass3 action and the class-3 frequency.
      class3Ticket = Clock.schedule(this, getClass3PollFrequency(), pollClass3, null);
      setClass3NextPoll(BAbsTime.now().add(getClass3PollFrequency()));
    }
    else
    {
      setClass3NextPoll(BAbsTime.NULL);
    }
  }
}
