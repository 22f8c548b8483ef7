package com.syravex.dnp3.util;

import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3IpNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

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

  void runAll() { for (int i = 0; i < 6; i++) q.run(); }

  @Test
  void urgentRunFirstAndAPendingKeyCoalesces()
  {
    q.enqueue(new Msg("n1", "a", false));
    q.enqueue(new Msg("u1", "b", true));
    q.enqueue(new Msg("n2", "a", false));
    q.enqueue(new Msg("u2", "b", true));
    q.enqueue(new Msg("n3", "b", false));
    q.enqueue(new Msg("n4", "c", false));
    assertEquals(1, q.getUrgentMessages());
    assertEquals(2, q.getNormalMessages());
    runAll();
    assertEquals(List.of("u1", "n1", "n4"), ran);
    assertEquals(0, q.getUrgentMessages() + q.getNormalMessages());
    // a key that has run may be queued again
    q.enqueue(new Msg("n5", "a", false));
    assertEquals(1, q.getNormalMessages());
    // a stopped queue takes nothing
    Sys.stopStation();
    q.enqueue(new Msg("n6", "d", false));
    assertEquals(0, q.getNormalMessages());
  }

  @Test
  void dumpUrgentToNormalAndClear()
  {
    q.enqueue(new Msg("n1", "a", false));
    q.enqueue(new Msg("u1", "b", true));
    q.enqueue(new Msg("u2", "c", true));
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    PrintStream was = System.out;
    System.setOut(new PrintStream(text, true));
    try { q.dump(); }
    finally { System.setOut(was); }
    assertEquals("\nMessage queue dump:\nUrgent message queue:\nu1\nu2\nNormal message queue:\nn1\n", text.toString());
    q.urgentToNormal();
    assertEquals(0, q.getUrgentMessages());
    assertEquals(3, q.getNormalMessages());
    // moved behind the normal ones, and their keys now coalesce as normal keys
    q.enqueue(new Msg("n2", "b", false));
    runAll();
    assertEquals(List.of("n1", "u1", "u2"), ran);
    q.enqueue(new Msg("n3", "a", false));
    q.enqueue(new Msg("u3", "b", true));
    q.clear();
    assertEquals(0, q.getUrgentMessages() + q.getNormalMessages());
    runAll();
    assertEquals(3, ran.size());
  }
}
