package com.syravex.dnp3.util;

import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3IpNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageQueueTest
{
  @TempDir File home;
  BDnp3MessageQueue q;
  final List<String> ran = new ArrayList<>();

  /** A message known by its label; it records its run. */
  class Msg implements Message
  {
    final String label, key;
    final boolean urgent;
    Msg(String label, String key, boolean urgent) { this.label = label; this.key = key; this.urgent = urgent; }
    public boolean isUrgent() { return urgent; }
    public void execute() { ran.add(label); }
    public String getCoalesceKey() { return key; }
    public String toString() { return label; }
  }

  // no driver above the network: nothing runs the queue but the test's own run() calls
  @BeforeEach
  void start()
  {
    BStation st = new BStation();
    BDnp3IpNetwork net = new BDnp3IpNetwork();
    net.setEnabled(false);
    st.add("IpNetwork", net);
    Sys.startStation(st, home);
    q = net.getMessageQueue();
  }

  @AfterEach
  void stop() { Sys.stopStation(); }

  /** Job 7 takes ordering, dumps and clears; a key pending in the other queue and a stopped queue are left. */
  @Test
  void aNormalKeyPendingAsUrgentCoalescesAndAStoppedQueueTakesNothing()
  {
    q.enqueue(new Msg("u1", "b", true));
    q.enqueue(new Msg("n1", "b", false));
    assertEquals(1, q.getUrgentMessages());
    assertEquals(0, q.getNormalMessages());
    q.run();
    assertEquals(List.of("u1"), ran);
    Sys.stopStation();
    q.enqueue(new Msg("n3", "d", false));
    assertEquals(0, q.getNormalMessages());
  }

  /** The receivers' one-thread pool: a task that throws leaves the thread to run the next. */
  @Test
  void aThrowingTaskLeavesThePoolRunning() throws Exception
  {
    ThreadPool pool = new ThreadPool(1, 1);
    CountDownLatch done = new CountDownLatch(1);
    synchronized (pool)
    {
      pool.enqueue(() -> { throw new IllegalStateException("a failing task"); });
      pool.enqueue(done::countDown);
    }
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }
}
