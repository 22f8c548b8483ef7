/*
 * Integration tests of IP and serial networks, the per-network message queue and device discovery,
 * sharing one station started before all tests. The networks run against the outstation simulator;
 * the serial case reaches the simulator's port through a socat pseudo-terminal. The queue test
 * uses hand-made messages whose key is both the coalesce key and, by the case of its first letter,
 * the urgency. It holds the queue on a blocking message so that order and counts can be checked
 * before anything runs.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.StationFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.message.AbstractMessage;
import com.syravex.dnp3.ui.BDnp3DeviceManager;
import com.syravex.dnp3.util.BDnp3MessageQueue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.control.BNumericPoint;
import javax.baja.job.BJobState;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.BAbstractManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 5 to 8: IP and serial networks, the message queue and device discovery. */
class NetworkJobsTest
{
  @BeforeAll
  static void startStation() throws Exception { start("networks", null); }

  @AfterAll
  static void stopAll() throws Exception { stop(); }

  /** Job 5: an IP network is connected and pinged by its monitor, and disconnects and reconnects with its status. */
  @Test
  void ipNetworkConnectsPingsAndDisconnects()
  {
    BDnp3IpNetwork net = ipNetwork(1, 60);
    driver.add("Ip5", net);
    // A network counts as up only when its state and its status agree.
    await(() -> net.getState().isConnected() && net.getStatus().isOk(), 10, "network connected");
    BAbsTime first = net.getHealth().getLastOkTime();
    // A lastOkTime later than the first one shows the monitor pinged again.
    await(() -> net.getHealth().getLastOkTime().isAfter(first), 5, "a later ping");
    net.setEnabled(false);
    await(() -> net.getState().isDisconnected(), 5, "network disconnected");
    assertEquals(BStatus.disabled, net.getStatus());
    assertTrue(net.getHealth().isDown());
    net.setEnabled(true);
    await(() -> net.getState().isConnected() && net.getStatus().isOk() && !net.getHealth().isDown(), 10, "network reconnected");
  }

  /** Job 6: a serial network opens a socat pty, discovers the outstation, and its device reads through the network's receiver. */
  @Test
  void serialNetworkSharesItsLine() throws Exception
  {
    Os os = new Os("--ai", "2.5,7");
    BDnp3SerialNetwork net = new BDnp3SerialNetwork();
    rates(net, 1, 1);
    driver.add("Serial6", net);
    // The default port may or may not open here, so either a connection or a fail cause ends the
    // wait.
    await(() -> net.getState().isConnected() || !net.getHealth().getLastFailCause().isEmpty(), 10, "a connect on the default port");
    Dnp3Receiver first = net.receiver;
    // Changing the port on the running network must replace its receiver.
    net.setPortName(socat(os.port));              // as a user does on the running network
    await(() -> net.receiver != first && net.getState().isConnected(), 10, "serial network connected on the new port");
    assertTrue(net.receiver.isAlive());

    BAbstractManager m = new BDnp3DeviceManager().make(net);
    m.getController().doDiscover(null);
    Object[] roots = m.getLearn().waitForRoots(20000);
    assertEquals(1, roots.length);
    // The simulator answers at address 10 when no --address is given.
    assertEquals(10, ((BDnp3NetworkDiscoveryResult)roots[0]).getAddress());
    BDnp3Device dev = (BDnp3Device)m.getController().doAdd(roots[0], 0, null);
    BNumericPoint ai = point(dev, "ai1", BNumericPoint.TYPE, 3, 1);
    connected(dev);
    await(() -> num(ai) == 7, 10, "ai1 = 7 read over the serial line");
    // The device reads through the network's receiver rather than one of its own.
    assertSame(net.receiver, dev.receiver);

    net.setEnabled(false);
    await(() -> net.getState().isDisconnected() && dev.getState().isDisconnected(), 5, "serial network and device disconnected");
    // Disabling the network stops the shared receiver thread.
    assertFalse(net.receiver.isAlive());
  }

  /** Job 7: the queue runs urgent messages first, coalesces by key, and clears, dumps and demotes urgent messages. */
  @Test
  void messageQueueOrdersCoalescesAndClears() throws Exception
  {
    BDnp3IpNetwork net = new BDnp3IpNetwork();
    net.setEnabled(false);                         // not pinged: only this test's messages reach its queue
    driver.add("Queue7", net);
    BDnp3MessageQueue q = net.getMessageQueue();
    List<String> ran = new CopyOnWriteArrayList<>();

    CountDownLatch gate = block(q, ran, "block1");
    // The second n1 coalesces with the first, leaving two normal and two urgent messages queued
    // behind block1.
    for (String k : new String[] { "n1", "U1", "n1", "n2", "U2" }) q.enqueue(msg(k, ran, null));
    assertEquals(2, q.getNormalMessages());
    assertEquals(2, q.getUrgentMessages());
    PrintStream out = System.out;
    ByteArrayOutputStream dump = new ByteArrayOutputStream();
    // Because dump prints to System.out, the output is captured and restored in finally, and
    // whitespace is folded to single spaces before matching.
    System.setOut(new PrintStream(dump, true));
    try { q.dump(); } finally { System.setOut(out); }
    assertTrue(dump.toString().replaceAll("\\s+", " ").contains("Urgent message queue: U1 U2 Normal message queue: n1 n2"), dump.toString());
    gate.countDown();
    await(() -> ran.size() == 5, 5, "queued messages run");
    // Urgent messages run before normal ones, and each kind runs in arrival order.
    assertEquals(List.of("block1", "U1", "U2", "n1", "n2"), ran);

    ran.clear();
    gate = block(q, ran, "block2");
    q.enqueue(msg("n3", ran, null));
    q.enqueue(msg("U3", ran, null));
    // urgentToNormal moves U3 into the normal queue, so n3 and U3 are both normal when clear drops
    // them.
    q.urgentToNormal();
    assertEquals(0, q.getUrgentMessages());
    assertEquals(2, q.getNormalMessages());
    q.clear();
    assertEquals(0, q.getNormalMessages());
    gate.countDown();
    q.enqueue(msg("n4", ran, null));
    await(() -> ran.contains("n4"), 5, "a message after clear");
    // Neither n3 nor U3 ever runs after clear.
    assertEquals(List.of("block2", "n4"), ran);
  }

  /** A message named key (urgent when upper case) that records that it ran, then waits for gate if any. */
  static AbstractMessage msg(String key, List<String> ran, CountDownLatch gate)
  {
    return new AbstractMessage()
    {
      // A key starting with an upper-case letter makes the message urgent.
      public boolean isUrgent() { return Character.isUpperCase(key.charAt(0)); }
      public String getCoalesceKey() { return key; }
      public void execute()
      {
        ran.add(key);
        // The wait is bounded at 10 s and an interrupt simply ends it, so a gate that is never
        // opened cannot hold the queue for good.
        try { if (gate != null) gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
      }
    };
  }

  /** Runs a message on q that holds the queue until the returned latch opens. */
  static CountDownLatch block(BDnp3MessageQueue q, List<String> ran, String key)
  {
    CountDownLatch gate = new CountDownLatch(1);
    q.enqueue(msg(key, ran, gate));
    // Waiting until the blocking message runs takes it out of the queue, so the counts checked
    // afterwards cover only later messages.
    await(() -> ran.contains(key), 5, key + " running");
    return gate;
  }

  /** Job 8: Device Manager Discover lists the outstation that answers, Add makes its device, a disconnected network fails the job. */
  @Test
  void deviceDiscoveryOnIpNetwork() throws Exception
  {
    Os os = new Os("--address", "12");
    BDnp3IpNetwork net = ipNetwork(1, 60);
    net.setRemoteHost("localhost");
    net.setRemotePort(os.port);
    driver.add("Ip8", net);
    await(() -> net.getState().isConnected(), 10, "network connected");

    BAbstractManager m = new BDnp3DeviceManager().make(net);
    m.getController().doDiscover(null);
    Object[] roots = m.getLearn().waitForRoots(20000);
    assertEquals(1, roots.length);
    BDnp3NetworkDiscoveryResult r = (BDnp3NetworkDiscoveryResult)roots[0];
    assertEquals(12, r.getAddress());
    // The description must name the host and port on which the outstation was found.
    assertTrue(r.getDescription().contains("localhost:" + os.port), r.getDescription());
    BComponent added = m.getController().doAdd(r, 0, null);
    assertTrue(added instanceof BDnp3Device);
    assertEquals(12, ((BDnp3Device)added).getAddress());
    assertSame(net, added.getParent());

    m.getController().doDiscover(null);
    // An outstation that already has a device is left out of the next discovery.
    assertEquals(0, m.getLearn().waitForRoots(20000).length, "an outstation with a device is not listed again");

    net.setEnabled(false);
    await(() -> net.getState().isDisconnected(), 5, "network disconnected");
    m.getController().doDiscover(null);
    m.getLearn().waitForRoots(20000);
    // Discovering on a disconnected network must fail the job, with Network is not attached in its
    // log.
    assertEquals(BJobState.failed, m.getLearn().getJob().getJobState());
    assertTrue(Arrays.toString(m.getLearn().getJob().log().getItems()).contains("Network is not attached"));
  }
}
