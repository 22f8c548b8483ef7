package com.syravex.dnp3.process;

import static com.syravex.dnp3.util.FrameKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3InternalIndications;
import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.util.BDnp3State;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessorTest
{
  @TempDir File home;
  BDnp3Device dev;
  BDnp3Network net;
  BDnp3Processor proc = new BDnp3Processor();

  @BeforeEach
  void start() { dev = station(home, new BDnp3Device()); net = dev.getDnp3Network(); }

  @AfterEach
  void stop() { Sys.stopStation(); }

  @Test
  void linkLayerChecksCrcFindsDeviceAndAnswersLinkStatusRequests()
  {
    ByteArrayOutputStream out = capture(dev);
    byte[] status = frame(0x0B, 1, 10, new byte[0]);
    byte[] bad = status.clone();
    bad[9] ^= 1;
    proc.processPacket(bad, net);
    assertFalse(proc.dataLinkGood);
    assertEquals(BDnp3State.disconnected, dev.getState());
    // Link Status from outstation 10 to master 1: found by its addresses, and it is an ok ping
    proc.processPacket(status, net);
    assertTrue(proc.dataLinkGood);
    assertFalse(proc.hasUserData);
    assertSame(dev, proc.device);
    assertEquals(BDnp3State.connected, dev.getState());
    // an unknown source, or a device whose own master address overrides the network's, is no match
    proc.processPacket(frame(0x0B, 1, 11, new byte[0]), net);
    assertNull(proc.device);
    dev.setOverrideNetworkMaster(true);
    dev.setMasterAddress(3);
    proc.processPacket(status, net);
    assertNull(proc.device);
    dev.setOverrideNetworkMaster(false);
    // Request Link Status (PRM, function 9) is answered with Link Status 0x8B to the outstation
    proc.processPacket(frame(0xC9, 1, 10, new byte[0]), net);
    assertArrayEquals(frame(0x8B, 10, 1, new byte[0]), out.toByteArray());
  }

  @Test
  void userDataBlocksAreJoinedAndABadBlockRejected()
  {
    byte[] user = hex("C1 C1 81 00 00 1E 02 00 00 01 01 0A 00 01 14 00 01 1E 00 00");
    byte[] f = frame(0x44, 1, 10, user);
    proc.processPacket(f, net);
    assertTrue(proc.userDataGood);
    assertTrue(proc.txDone);
    assertArrayEquals(user, proc.fullUserDataMessage);
    f[f.length - 3] ^= 0x10;
    proc.processPacket(f, net);
    assertTrue(proc.hasUserData);
    assertFalse(proc.userDataGood);
  }

  @Test
  void transportSegmentsAreReassembledInSequence()
  {
    // FIR seq 6, a middle segment seq 7, FIN seq 8: one message, each later transport byte dropped
    proc.processPacket(frame(0x44, 1, 10, hex("46 C0 81 00 00 01")), net);
    assertFalse(proc.txDone);
    proc.processPacket(frame(0x44, 1, 10, hex("07 02 03")), net);
    assertFalse(proc.txDone);
    byte[] bad = frame(0x44, 1, 10, hex("08 04"));
    bad[bad.length - 1] ^= 1;
    proc.processPacket(bad, net);
    proc.processPacket(frame(0x44, 1, 10, hex("88 04")), net);
    assertTrue(proc.txDone);
    assertFalse(proc.packetOrderFail);
    assertArrayEquals(hex("46 C0 81 00 00 01 02 03 04"), proc.fullUserDataMessage);
    // the sequence wraps from 63 to 0
    proc.processPacket(frame(0x44, 1, 10, hex("7F C0 81")), net);
    proc.processPacket(frame(0x44, 1, 10, hex("80 00 00")), net);
    assertFalse(proc.packetOrderFail);
    // a lost middle segment (seq 1 then 3) fails the order check
    proc.processPacket(frame(0x44, 1, 10, hex("41 C0 81")), net);
    proc.processPacket(frame(0x44, 1, 10, hex("83 00 00")), net);
    assertTrue(proc.txDone);
    assertTrue(proc.packetOrderFail);
  }

  @Test
  void applicationLayerConfirmsAndFollowsIin()
  {
    ByteArrayOutputStream out = capture(dev);
    // solicited response seq 3 asking for a confirm, IIN1 class 1 events + device restart, IIN2 no function support + config corrupt
    new BDnp3MessageProcessor(hex("C0 E3 81 82 21"), dev).process();
    BDnp3InternalIndications iin = dev.getInternalIndications();
    assertTrue(iin.getClass1Events() && iin.getDeviceRestart() && iin.getNoFunctionCodeSupport() && iin.getConfigCorrupt());
    assertFalse(iin.getClass2Events() || iin.getAllStations() || iin.getObjectUnknown() || iin.getDeviceTrouble());
    // the confirm, then the write of IIN bit 1.7 (g80v1 index 7) to 0 that clears the restart bit
    assertArrayEquals(concat(request("C0 C3 00"), request("C0 C0 02 50 01 00 07 07 00")), out.toByteArray());
    out.reset();
    // an unsolicited response seq 4 with CON gets the unsolicited confirm; IIN 00 00 clears the bits
    new BDnp3MessageProcessor(hex("C0 F4 82 00 00"), dev).process();
    assertArrayEquals(request("C0 D4 00"), out.toByteArray());
    assertFalse(iin.getClass1Events() || iin.getDeviceRestart() || iin.getConfigCorrupt());
  }

  /** The older processor: link-only frames, every frame of a buffer, and failures reported as such on a fresh processor. */
  @Test
  void oldProcessorTakesLinkOnlyFramesAndEveryFrameOfABuffer()
  {
    BDnp3Processor_old old = new BDnp3Processor_old();
    assertTrue(old.processPacket(concat(frame(0x0B, 1, 10, new byte[0]), response(0xC0, "")), net)[2]);
    assertEquals(BDnp3State.connected, dev.getState());
    assertArrayEquals(hex("C0 C0 81 00 00"), old.fullMessage);
    assertFalse(new BDnp3Processor_old().processPacket(hex("00 01 02"), net)[2]);
    byte[] bad = response(0xC0, "01 02 00 00 0A 01 01 01 01 01 01 01 01 01 01 01");
    bad[12] ^= 1;
    assertFalse(new BDnp3Processor_old().processPacket(bad, net)[2]);
  }

  static byte[] concat(byte[] a, byte[] b) { return BDnp3ProcessorUtil.combine(a, b, b.length); }
}
