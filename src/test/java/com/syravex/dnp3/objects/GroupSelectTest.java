package com.syravex.dnp3.objects;

import static com.syravex.dnp3.util.FrameKit.*;
import static com.syravex.dnp3.util.StatusCodeFaults.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.point.BDnp3PointDiscoveryJob;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.point.BDnp3StatusFlags;
import com.syravex.dnp3.process.BDnp3MessageProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.TableCursor;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupSelectTest
{
  static final BDnp3Device DEV = new BDnp3Device();
  static final String T6 = " 00 00 00 00 00 00";

  @AfterEach
  void stop() { Sys.stopStation(); }

  static void select(String data, BDnp3ProxyExt... exts) { GroupSelect.selectGroup(hex(data), exts, DEV); }

  static BDnp3ProxyExt ext(BControlPoint pt, int type, int address) { return point(null, null, pt, type, address); }

  static double num(BDnp3ProxyExt e) { return ((BNumericPoint)e.getParent()).getOut().getValue(); }

  static boolean bool(BDnp3ProxyExt e) { return ((BBooleanPoint)e.getParent()).getOut().getValue(); }

  /** The point's out was never set (its initial null status). */
  static boolean unset(BDnp3ProxyExt e) { return ((BStatusValue)((BControlPoint)e.getParent()).get("out")).getStatus().isNull(); }

  @Test
  void startStopRangesTakeEveryIndexFromStartToStop()
  {
    BDnp3ProxyExt a1 = ext(new BNumericPoint(), 3, 1), a2 = ext(new BNumericPoint(), 3, 2);
    BDnp3ProxyExt a300 = ext(new BNumericPoint(), 3, 300), a301 = ext(new BNumericPoint(), 3, 301);
    select("1E 02 00 01 02 01 0A 00 01 14 00", a1, a2);
    select("1E 02 01 2C 01 2D 01 01 1E 00 01 28 00", a300, a301);
    assertAll(() -> assertEquals(10, num(a1)), () -> assertEquals(20, num(a2), "8-bit start 1 stop 2 holds two objects"),
      () -> assertEquals(30, num(a300)), () -> assertEquals(40, num(a301), "16-bit start 300 stop 301 holds two objects"));
  }

  @Test
  void countQualifiersCarryTheTimeDelay()
  {
    select("34 02 07 01 D0 07");
    assertEquals(2000, DEV.getRestartTime().getMillis());
    select("34 01 08 01 00 03 00");
    assertEquals(3000, DEV.getRestartTime().getMillis());
  }

  @Test
  void indexPrefixesAndTheBinaryFlagOctet()
  {
    BDnp3ProxyExt b3 = ext(new BBooleanPoint(), 1, 3), b5 = ext(new BBooleanPoint(), 1, 5), b300 = ext(new BBooleanPoint(), 1, 300);
    // g2v2 with 1-byte count and index (0x17): the state is bit 7 of the flag octet, not the prefix
    select("02 02 17 02 03 81" + T6 + " 05 01" + T6, b3, b5, b300);
    assertTrue(bool(b3));
    assertFalse(bool(b5));
    assertTrue(b5.getStatusFlags().getOnline());
    // 2-byte count and index (0x28)
    select("02 02 28 01 00 2C 01 81" + T6, b3, b5, b300);
    assertTrue(bool(b300));
    // g1v2: value and flags from one octet (A5: state, chatter filter, comm lost, online)
    select("01 02 00 05 05 A5", b3, b5);
    BDnp3StatusFlags f = b5.getStatusFlags();
    assertTrue(bool(b5) && f.getChatterFilter() && f.getCommLost() && f.getOnline());
    assertFalse(f.getRestart() || f.getRemoteForced() || f.getLocalForced());
  }

  @Test
  void packedBinariesKeepTheRangeCountAndBit7()
  {
    BDnp3ProxyExt b0 = ext(new BBooleanPoint(), 1, 0), b1 = ext(new BBooleanPoint(), 1, 1), b2 = ext(new BBooleanPoint(), 1, 2);
    BDnp3ProxyExt b3 = ext(new BBooleanPoint(), 1, 3), b7 = ext(new BBooleanPoint(), 1, 7), a0 = ext(new BNumericPoint(), 3, 0);
    BDnp3ProxyExt o3 = ext(new BBooleanWritable(), 2, 3), o4 = ext(new BBooleanWritable(), 2, 4);
    // 3 inputs in one byte FD, then a g30v2 object right after the packed byte
    select("01 01 00 00 02 FD 1E 02 00 00 00 01 2A 00", b0, b1, b2, b3, b7, a0);
    assertTrue(bool(b0) && !bool(b1) && bool(b2));
    assertTrue(unset(b3), "padding bit 3 set index 3");
    assertEquals(42, num(a0));
    select("01 01 00 00 07 80", b0, b1, b2, b3, b7);
    assertTrue(bool(b7));
    assertFalse(bool(b0) || bool(b3));
    // a binary output polled alone: index 3 only
    select("0A 01 00 03 03 FF", o3, o4);
    assertTrue(bool(o3));
    assertTrue(unset(o4), "padding bits set index 4");
  }

  @Test
  void analogObjectsDecodeByVariationAndObjectType()
  {
    BDnp3ProxyExt ai = ext(new BNumericPoint(), 3, 0), db = ext(new BNumericPoint(), 5, 0), ao = ext(new BNumericWritable(), 6, 0);
    BDnp3ProxyExt cnt = ext(new BNumericPoint(), 7, 0), fcnt = ext(new BNumericPoint(), 8, 0);
    BDnp3ProxyExt[] all = { ai, db, ao, cnt, fcnt };
    List<String> got = new ArrayList<>();
    String[][] cases = {
      { "1E 01 00 00 00 61 FF FF FF FF", "-1.0 INT32" },           // g30v1: int32, flags online, over-range, reference error
      { "1E 02 00 00 00 01 FF FF", "-1.0 INT16" },                 // g30v2: int16 sign-extended
      { "1E 05 00 00 00 01 00 00 48 41", "12.5 FLT32" },
      { "1E 06 00 00 00 01 00 00 00 00 00 00 29 40", "12.5 FLT64" },
      { "22 03 00 00 00 00 00 20 41", "10.0 FLT32" },              // g34v3 deadband
      { "28 03 00 00 00 01 00 00 C8 41", "25.0 FLT32" },           // g40v3 analog output
      { "14 01 00 00 00 01 05 00 00 00", "5.0 INT32" },            // g20v1 counter
      { "15 01 00 00 00 01 07 00 00 00", "7.0 INT32" } };          // g21v1 frozen counter
    BDnp3ProxyExt[] target = { ai, ai, ai, ai, db, ao, cnt, fcnt };
    for (int i = 0; i < cases.length; i++)
    {
      select(cases[i][0], all);
      got.add(num(target[i]) + " " + target[i].getDataType());
    }
    assertEquals(List.of(cases).stream().map(c -> c[1]).toList(), got);
    select(cases[0][0], all);
    BDnp3StatusFlags f = ai.getStatusFlags();
    assertTrue(f.getOnline() && f.getOverRange() && f.getReferenceError());
    assertFalse(f.getRestart() || f.getCommLost());
  }

  @Test
  void analogInputGroupsStayApart()
  {
    BDnp3ProxyExt ai = ext(new BNumericPoint(), 3, 0), frozen = ext(new BNumericPoint(), 4, 0);
    select("1E 05 00 00 00 01 00 00 48 41", ai, frozen);
    assertEquals(12.5, num(ai));
    assertTrue(unset(frozen), "a g30 answer set the frozen input at its index");
    assertDoesNotThrow(() -> select("1F 07 00 00 00 01 00 00 20 41", ai, frozen), "a g31v7 answer");
    assertEquals(10, num(frozen));
    assertEquals(12.5, num(ai));
  }

  @Test
  void analogOutputEchoShowsTheStatusCodesText()
  {
    BDnp3ProxyExt ao = ext(new BNumericWritable(), 6, 0);
    select("29 02 17 01 00 0C 00 00", ao);
    assertEquals(12, num(ao));
    assertTrue(ao.getStatus().isOk());
    select("29 02 17 01 00 0D 00 04", ao);
    assertEquals("Request not accepted because a control operation is not supported for this point.", ao.getFaultCause());
    assertTrue(ao.getStatus().isFault());
    assertEquals(12, num(ao));
    String[] texts = { "", TIMEOUT, NO_SELECT, FORMAT_ERROR, NOT_SUPPORTED, ALREADY_ACTIVE, HARDWARE_ERROR, LOCAL, TOO_MANY_OBJS,
      NOT_AUTHORIZED, AUTOMATION_INHIBIT, PROCESSING_LIMITED, OUT_OF_RANGE, "" };
    for (int i = 0; i < texts.length; i++) assertEquals(texts[i], getMessage(i), "status code " + i);
  }

  @Test
  void analogEventsGoOnlyToEachPointsOwnHistory(@TempDir File home) throws Exception
  {
    BDnp3Device dev = new BDnp3Device();
    BDnp3ProxyExt e0 = point(dev, "evAi0", new BNumericPoint(), 3, 0), e1 = point(dev, "evAi1", new BNumericPoint(), 3, 1);
    station(home, dev);
    // g32v7 with 2-byte count and index: 12.5 at 1000 ms on index 0, 10.0 at 2000 ms on index 1
    GroupSelect.selectGroup(hex("20 07 28 02 00 00 00 01 00 00 48 41 E8 03 00 00 00 00 01 00 01 00 00 20 41 D0 07 00 00 00 00"),
      new BDnp3ProxyExt[] { e0, e1 }, dev);
    HistorySpaceConnection conn = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null);
    List<String> got = new ArrayList<>();
    for (BDnp3ProxyExt e : new BDnp3ProxyExt[] { e0, e1 })
    {
      BHistoryId id = e.getEventLogging().getHistoryId();
      TableCursor<BHistoryRecord> c = conn.timeQuery(conn.getHistory(id), null, null).cursor();
      while (c.next()) got.add(id + " " + c.get().getTimestamp().getMillis() + " " + c.get().get("value"));
      assertTrue(unset(e), "an event set the live value");
    }
    assertEquals(List.of("/station/evAi0 1000 12.5", "/station/evAi1 2000 10.0"), got);
  }

  @Test
  void discoveryStoresEachGroupsIndexesAndSkipsGroupsSwitchedOff(@TempDir File home) throws Exception
  {
    BDnp3Device dev = station(home, new BDnp3Device());
    ByteArrayOutputStream out = capture(dev);
    dev.setDiscoverBooleanOutputs(false);
    BDnp3PointDiscoveryJob job = new BDnp3PointDiscoveryJob(dev, dev.getPoints());
    Thread t = new Thread(() -> { try { dev.getPoints().performDiscover(job); } catch (Exception e) { e.printStackTrace(); } });
    t.start();
    String[] asks = { "01 01", "1E 02", "28 02", "14 02" };
    String[] answers = { "01 01 00 00 02 FF", "1E 02 00 00 01 01 0A 00 01 14 00", "28 02 00 00 00 01 05 00", "" };
    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    for (int i = 0; i < asks.length; i++)
    {
      expected.writeBytes(request("C0 C0 01 " + asks[i] + " 06"));
      int n = expected.size();
      assertTrue(await(3000, () -> out.size() >= n), "request " + asks[i]);
      new BDnp3MessageProcessor(hex("C0 C0 81 00 00 " + answers[i]), dev).process();
    }
    t.join(3000);
    assertFalse(t.isAlive());
    assertArrayEquals(expected.toByteArray(), out.toByteArray());
    List<String> names = new ArrayList<>();
    for (BComponent r : job.doGetResults().getChildComponents()) names.add(r.getName());
    assertEquals(List.of("Bi_0", "Bi_1", "Bi_2", "Ai_0", "Ai_1", "Ao_0"), names);
    assertFalse(dev.getDiscovering());
  }
}
