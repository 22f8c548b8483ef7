/*
 * Integration tests of device behaviour against the outstation simulator (Os) over IP networks,
 * sharing one station that starts before all tests and stops after them. Each test builds its own
 * network and device with the StationFixture helpers and adds the network to the driver only after
 * its device and points are set up. It then waits on device state, health, internal indications,
 * the simulator's log lines or point histories. RecDevice records each state with its restart
 * time, so transitions can be compared as lists.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.StationFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.point.BDnp3PointDiscoveryObject;
import com.syravex.dnp3.point.BDnp3PointDiscoveryResult;
import com.syravex.dnp3.ui.BDnp3PointManager;
import com.syravex.dnp3.util.MessageException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.workbench.mgr.BAbstractManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 9 to 14: a device's connection, restarts, unsolicited control, IIN, point discovery and event logging. */
class DeviceJobsTest
{
  @BeforeAll
  static void startStation() throws Exception { start("devices", null); }

  @AfterAll
  static void stopAll() throws Exception { stop(); }

  /** Job 9: connect, disconnect, reconnect, periodic pings, and a ping timeout that disconnects until the outstation is back. */
  @Test
  void deviceConnectsPingsAndTimesOut() throws Exception
  {
    Os os = new Os();
    BDnp3IpNetwork net = ipNetwork(1, 60);
    RecDevice dev = device(net, "Dev9", os);
    driver.add("Ip9", net);
    connected(dev);
    long pings = os.count("REQUEST LINK STATUS");
    BAbsTime ok = dev.getHealth().getLastOkTime();
    // Two link-status requests beyond the count taken, plus a later lastOkTime, show that the
    // monitor keeps pinging.
    await(() -> os.count("REQUEST LINK STATUS") >= pings + 2 && dev.getHealth().getLastOkTime().isAfter(ok), 5, "periodic pings");

    // With pings 60 s apart, no ping can reconnect the device during the disconnect and connect
    // below. Such a ping would add states to the exact list checked after them.
    net.getMonitor().set("pingFrequency", BRelTime.makeSeconds(60));
    sleep(1500);                                   // the monitor is now in its 60 s wait
    dev.states.clear();
    dev.disconnect();
    await(() -> dev.states.contains("disconnected 0") && BStatus.down.equals(dev.getStatus()), 5, "disconnected and down");
    // The disconnect must record exactly these two states, both with restart time 0.
    assertEquals(List.of("disconnecting 0", "disconnected 0"), dev.states);
    dev.connect();
    connected(dev);
    dev.states.clear();
    long before = os.count("REQUEST LINK STATUS");
    dev.reconnect();
    os.awaitLine("REQUEST LINK STATUS", before);
    connected(dev);
    // Contains is used instead of an exact list because other states may be recorded around a
    // reconnect.
    assertTrue(dev.states.contains("disconnecting 0") && dev.states.contains("disconnected 0"), dev.states.toString());

    os.kill();
    // With the simulator killed, the ping gets no answer, and the device drops to disconnected
    // with the timeout fail cause and down status.
    dev.postPing();
    await(() -> dev.getState().isDisconnected(), 5, "disconnected on ping timeout");
    assertEquals("Ping Fail: Connection Timeout", dev.getHealth().getLastFailCause());
    assertEquals(BStatus.down, dev.getStatus());
    RecDevice refused = device(net, "Dev9b", os);
    refused.connect();
    // String.valueOf turns a fail cause that is still null into text instead of throwing.
    await(() -> String.valueOf(refused.getHealth().getLastFailCause()).startsWith("java.net.ConnectException"), 5, "a refused connect as fail cause");
    net.remove("Dev9b");
    Os back = new Os("--port", String.valueOf(os.port));
    // A restarted simulator on the old port may take a while to listen, so each try posts a ping
    // and waits 300 ms, for up to 20 s.
    await(() -> { dev.postPing(); sleep(300); return dev.getState().isConnected(); }, 20, "reconnect to the restarted outstation");
    connected(dev);
    assertTrue(back.count("REQUEST LINK STATUS") > 0);
  }

  /** Job 10: warm and cold restart: the outstation's g52 delay sets restartTime, the device reconnects after it and clears the restart IIN bit. */
  @Test
  void restartsReconnectAfterTheDelay() throws Exception
  {
    // --delay makes the outstation report a 1500 ms restart delay, which the device takes as its
    // restartTime.
    Os os = new Os("--delay", "1500");
    BDnp3IpNetwork net = ipNetwork(60, 1);
    RecDevice dev = device(net, "Dev10", os);
    point(dev, "ai0", BNumericPoint.TYPE, 3, 0);
    driver.add("Ip10", net);
    connected(dev);
    for (String kind : List.of("WARM RESTART", "COLD RESTART"))
    {
      // Starting each round with the restart bit clear and a fresh baseline count ties the later
      // clear line to this restart.
      await(() -> !dev.getInternalIndications().getDeviceRestart(), 10, "restart bit clear before " + kind);
      long cleared = os.count("device restart cleared");
      dev.states.clear();
      if (kind.startsWith("WARM")) dev.warmRestart();
      else dev.coldRestart();
      os.awaitLine(kind, 0);
      // The recorded state carries the restart time, so "disconnected 1500" shows the device took
      // the outstation's delay.
      await(() -> dev.states.contains("disconnected 1500"), 5, "disconnected with restartTime 1500 ms");
      long from = System.currentTimeMillis();
      connected(dev);
      // The 1000 ms bound, rather than 1500, leaves room for time already spent between the
      // disconnect and this start mark.
      assertTrue(System.currentTimeMillis() - from > 1000, "reconnects only after the delay: " + dev.states);
      // Once reconnected, the device resets restartTime to 0.
      assertEquals(0, dev.getRestartTime().getMillis());
      os.awaitLine("device restart cleared", cleared);
    }
  }

  /** Job 11: the unsolicited actions and property turn the outstation's unsolicited reporting off and on;
   *  an event pushed while it is on reaches its point's history. */
  @Test
  void unsolicitedMessagesOnAndOff() throws Exception
  {
    Os os = new Os();
    BDnp3IpNetwork net = ipNetwork(1, 60);
    BDnp3Device dev = device(net, "Dev11", os);
    point(dev, "un_bi0", BBooleanPoint.TYPE, 1, 0);
    driver.add("Ip11", net);
    connected(dev);
    dev.setUnsolicitedMessages(true);
    // Only the last entry of the simulator's events table is checked, so each switch must show up
    // after the one before it.
    await(() -> os.table("events").endsWith("unsolicited enabled"), 5, "unsolicited enabled by the property");
    dev.setUnsolicitedMessages(false);
    await(() -> os.table("events").endsWith("unsolicited disabled"), 5, "unsolicited disabled by the property");
    dev.enableUnsolicited();
    await(() -> os.table("events").endsWith("unsolicited enabled"), 5, "unsolicited enabled by the action");
    // Changing the binary input makes the outstation push an event, which must land in un_bi0's
    // history as the single record false.
    os.set("bi", 0, "false");
    await(() -> history("un_bi0").equals(List.of("false")), 5, "the pushed event in un_bi0's history");
    // The outstation's own log must then show its one event cleared from unsolicited sequence 0.
    os.awaitLine("UNS seq 0: 1 events cleared", 0);
    dev.disableUnsolicited();
    await(() -> os.table("events").endsWith("unsolicited disabled"), 5, "unsolicited disabled by the action");
  }

  /** Job 12: the internal indications follow the IIN bits of every response (class 1 events pending, then read). */
  @Test
  void internalIndicationsFollowEveryResponse() throws Exception
  {
    Os os = new Os();
    BDnp3IpNetwork net = ipNetwork(60, 1);
    BDnp3Device dev = device(net, "Dev12", os);
    BDnp3DeviceEventLog log = dev.getEventLogging();
    log.setEnabled(true);
    log.setClass1(true);
    // The hour-long class 1 frequency keeps the timer from reading the events, so only the
    // explicit pollClass1 below reads them.
    log.setClass1PollFrequency(BRelTime.makeSeconds(3600));
    point(dev, "ai0", BNumericPoint.TYPE, 3, 0);
    driver.add("Ip12", net);
    connected(dev);
    BDnp3InternalIndications iin = dev.getInternalIndications();
    long reads = os.count("READ g30");
    // Waiting for one more static read after the baseline ensures a response without pending
    // events has been handled before the flag is checked.
    os.awaitLine("READ g30", reads);
    assertFalse(iin.getClass1Events());
    os.set("bi", 0, "false");
    // The changed input queues a class 1 event, and the next static poll response reports it in
    // IIN1.
    await(iin::getClass1Events, 5, "class1Events from IIN1 of a poll response");
    log.pollClass1();
    os.awaitLine("READ g60v2", 0);
    // Reading the class 1 events (g60v2) empties the outstation's queue, so a later response
    // clears the flag.
    await(() -> !iin.getClass1Events(), 5, "class1Events cleared once the events were read");
  }

  /** Job 13: Point Manager Discover lists the outstation's points by the discover switches; Add makes a working point. */
  @Test
  void pointDiscoveryListsAndAdds() throws Exception
  {
    // The simulator starts with three binary inputs, two binary outputs, one analog input, two
    // analog outputs and one counter: the nine names listed.
    Os os = new Os("--bi", "1,0,1", "--bo", "0,1", "--ai", "1", "--ao", "5,9", "--counter", "3");
    BDnp3IpNetwork net = ipNetwork(1, 1);
    BDnp3Device dev = device(net, "Dev13", os);
    driver.add("Ip13", net);
    connected(dev);
    BAbstractManager m = new BDnp3PointManager().make(dev.getPoints());
    m.getController().doDiscover(null);
    assertEquals("[Bi_0, Bi_1, Bi_2, Bo_0, Bo_1, Ai_0, Ao_0, Ao_1, Counter_0]", names(m.getLearn().waitForRoots(30000)));
    // Turning off the boolean-output and counter switches drops Bo_* and Counter_* from the next
    // discovery.
    dev.setDiscoverBooleanOutputs(false);
    dev.setDiscoverCounters(false);
    m.getController().doDiscover(null);
    Object[] roots = m.getLearn().waitForRoots(30000);
    assertEquals("[Bi_0, Bi_1, Bi_2, Ai_0, Ao_0, Ao_1]", names(roots));
    BDnp3PointDiscoveryObject running = dev.discObj;
    // While discovering is set, a second Discover must throw and leave the running discovery
    // object in place.
    dev.setDiscovering(true);
    assertThrows(MessageException.class, () -> dev.getPoints().performDiscover(null));
    assertSame(running, dev.discObj, "a second Discover replaced the running one's discovery object");
    dev.setDiscovering(false);

    Object ao1 = Arrays.stream(roots).filter(r -> ((BComponent)r).getName().equals("Ao_1")).findFirst().get();
    BNumericWritable pt = (BNumericWritable)m.getController().doAdd(ao1, 1, null);
    assertEquals("Ao_1", pt.getName());
    // The added point keeps the discovered index 1 and object type 6, the code point() is given
    // for analog outputs elsewhere. It reads 9, the second --ao value.
    assertEquals(1, ext(pt).getAddress());
    assertEquals(6, ext(pt).getObjectType().getOrdinal());
    assertNotNull(pt.getAction(SlotPath.escape("Force Update")));
    assertNotNull(pt.getAction(SlotPath.escape("Clear Fallback")));
    await(() -> num(pt) == 9, 10, "the added Ao_1 reads 9");
  }

  static String names(Object[] roots)
  {
    // Gives the name hints of the discovery results in order, as one list string.
    return Arrays.stream(roots).map(r -> ((BDnp3PointDiscoveryResult)r).getNameHint()).collect(Collectors.toList()).toString();
  }

  /** Job 14: class 1 and 2 polls on their timers and pollAll read the events; binary, analog and counter events go to history. */
  @Test
  void eventLoggingPollsClassesIntoHistory() throws Exception
  {
    Os os = new Os();
    BDnp3IpNetwork net = ipNetwork(1, 3600);
    BDnp3Device dev = device(net, "Dev14", os);
    BDnp3DeviceEventLog log = dev.getEventLogging();
    log.setEnabled(true);
    log.setClass1(true);
    log.setClass2(true);
    log.setClass3(true);
    log.setClass1PollFrequency(BRelTime.makeSeconds(1));
    log.setClass2PollFrequency(BRelTime.makeSeconds(1));
    // Class 3 waits an hour, so the counter's class 3 event is read only by pollAll.
    log.setClass3PollFrequency(BRelTime.makeSeconds(3600));
    BBooleanPoint bi = point(dev, "ev_bi0", BBooleanPoint.TYPE, 1, 0);
    BNumericPoint ai = point(dev, "ev_ai1", BNumericPoint.TYPE, 3, 1);
    point(dev, "ev_ctr1", BNumericPoint.TYPE, 7, 1);
    driver.add("Ip14", net);
    connected(dev);
    // The hour-long static poll on this network leaves both points at false and 0 until events
    // arrive.
    assertTrue(bool(bi) == false && num(ai) == 0, "no static poll reads the points");
    os.set("bi", 0, "false");
    // Two changes of the same input queue two class 1 events, which must reach history in order.
    os.set("bi", 0, "true");
    os.set("ai", 1, "77.5");
    os.set("counter", 1, "99");
    await(() -> history("ev_ai1").equals(List.of("77.5")), 10, "the class 2 event in ev_ai1's history");
    await(() -> history("ev_bi0").equals(List.of("false", "true")), 5, "the class 1 events in ev_bi0's history");
    assertFalse(log.getClass1LastPoll().isNull());
    assertTrue(log.getClass3LastPoll().isNull());
    assertEquals(List.of(), history("ev_ctr1"));
    log.pollAll();
    // The counter's 99 is stored as the numeric 99.0.
    await(() -> history("ev_ctr1").equals(List.of("99.0")), 10, "the class 3 event in ev_ctr1's history after pollAll");
  }
}
