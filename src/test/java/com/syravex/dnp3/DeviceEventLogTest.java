/*
 * Unit tests of a device's event-log class polling, run on a station built in a temporary home
 * with one device. Each test flips class switches, poll frequencies and the enabled flag, then
 * checks the next-poll times, whether the class timers are armed, or the frames written to the
 * device's captured output. The 30 s default schedule, the 700 ms timing slack and the 18-byte
 * frame size decide what each assertion expects.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.util.FrameKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.BDnp3State;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceEventLogTest
{
  @TempDir File home;
  BDnp3Device dev = new BDnp3Device();
  BDnp3DeviceEventLog log = dev.getEventLogging();

  @AfterEach
  void stop() { Sys.stopStation(); }

  /** next is about ms from now. */
  static void due(BAbsTime next, long ms)
  {
    assertFalse(next.isNull(), "no poll due");
    // The 700 ms delta absorbs the time between scheduling and this check.
    assertEquals(System.currentTimeMillis() + ms, next.getMillis(), 700);
  }

  /** A class switch or frequency change reschedules its timer; disabling cancels the timers and enabling arms them again. */
  @Test
  void classSwitchAndFrequencyChangesRescheduleTheirTimer() throws Exception
  {
    log.setEnabled(true);
    log.setClass1(true);
    log.setClass3(true);
    station(home, dev);
    assertTrue(log.getClass2NextPoll().isNull());
    log.setClass2(true);
    due(log.getClass2NextPoll(), 30000);
    log.setClass2PollFrequency(BRelTime.makeSeconds(1));
    due(log.getClass2NextPoll(), 1000);
    log.setEnabled(false);
    // Using | rather than || calls cancel on all three tickets, so each one's answer on whether it
    // was still armed is counted.
    assertFalse(log.class1Ticket.cancel() | log.class2Ticket.cancel() | log.class3Ticket.cancel(), "a timer runs while disabled");
    log.setEnabled(true);
    assertTrue(log.class2Ticket.cancel(), "no timer armed again on enabling");
    log.setClass2(false);
    assertTrue(log.getClass2NextPoll().isNull());
  }

  @Test
  void pollsSendAClassReadForEachClassSwitchedOnWhileEnabled() throws Exception
  {
    log.setClass1(true);
    log.setClass3(true);
    station(home, dev);
    ByteArrayOutputStream out = capture(dev);
    dev.setState(BDnp3State.connected);
    // A poll made while event logging is still disabled must write nothing and stamp no poll time.
    log.performPoll(4);
    assertEquals(0, out.size());
    assertTrue(log.getClass1LastPoll().isNull());
    log.setEnabled(true);
    log.pollAll();
    // The 18 given to combine is one whole frame for six user bytes: 10 header bytes, 6 data bytes
    // and one 2-byte CRC. The two expected requests differ only in the byte after 3C: 02 for class
    // 1 and 04 for class 3.
    byte[] want = BDnp3ProcessorUtil.combine(request("C0 C0 01 3C 02 06"), request("C0 C0 01 3C 04 06"), 18);
    assertTrue(await(3000, () -> out.size() >= want.length));
    assertArrayEquals(want, out.toByteArray());
    assertFalse(log.getClass1LastPoll().isNull() || log.getClass3LastPoll().isNull());
    assertTrue(log.getClass2LastPoll().isNull());
    out.reset();
    // one class after another: class 2 is off, so only class 3 is read
    log.pollClass2();
    log.pollClass3();
    // Waiting for exactly one frame and comparing every byte also shows that the class 2 poll
    // wrote nothing.
    assertTrue(await(3000, () -> out.size() >= 18), "the class 3 poll asked right after a class 2 poll is lost");
    assertArrayEquals(request("C0 C0 01 3C 04 06"), out.toByteArray());
  }
}
