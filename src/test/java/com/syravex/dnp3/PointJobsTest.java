/*
 * Integration tests of point reading, Force Update, writes, Clear Fallback and point event-log
 * history against one simulated outstation and one device shared by all tests. The station,
 * simulator and device are set up once. Each test adds its own points with the StationFixture
 * point helper, giving object type and index, then waits for values in the points, their proxy
 * extensions, the simulator's tables or the stored histories. Class 2 event logging is on with an
 * hour-long timer, so class 2 events reach history only through explicit polls.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.StationFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.history.BDnp3HistoryExt;
import com.syravex.dnp3.point.BDnp3StatusFlags;
import com.syravex.dnp3.util.StatusCodeFaults;

import java.util.List;
import java.util.stream.Collectors;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.history.BHistoryId;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.util.BFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 15 to 19: polling, force update, writes, clear fallback and the event log history of points. */
class PointJobsTest
{
  static Os os;
  static BDnp3Device dev;

  @BeforeAll
  static void startStation() throws Exception
  {
    start("points", null);
    // Each list sets the outstation's values by index, for example ai index 0 is 12.5 and counter
    // index 1 is 7. --deadband supplies the values read through object type 5.
    os = new Os("--bi", "1,0,1", "--bo", "0,1", "--ai", "12.5,100000,0,0", "--ao", "30,-2", "--counter", "5,7",
      "--deadband", "0.5,3,0,0");
    BDnp3IpNetwork net = ipNetwork(1, 1);
    dev = device(net, "Dev", os);
    dev.getEventLogging().setEnabled(true);
    dev.getEventLogging().setClass2(true);
    dev.getEventLogging().setClass2PollFrequency(BRelTime.makeSeconds(3600));
    driver.add("Ip", net);
    connected(dev);
  }

  @AfterAll
  static void stopAll() throws Exception { stop(); }

  /** Job 15: a point of each object type reads the outstation's value and flags; a point of the wrong kind faults. */
  @Test
  void pointsOfEveryObjectTypeArePolled() throws Exception
  {
    BBooleanPoint bi = point(dev, "bi2", BBooleanPoint.TYPE, 1, 2);
    BBooleanPoint bo = point(dev, "bo1", BBooleanPoint.TYPE, 2, 1);
    BNumericPoint ai = point(dev, "ai0", BNumericPoint.TYPE, 3, 0, 3);
    BNumericPoint fai = point(dev, "fai1", BNumericPoint.TYPE, 4, 1);
    BNumericPoint db = point(dev, "db1", BNumericPoint.TYPE, 5, 1);
    BNumericPoint ao = point(dev, "ao1", BNumericPoint.TYPE, 6, 1);
    BNumericPoint ctr = point(dev, "ctr1", BNumericPoint.TYPE, 7, 1);
    BNumericPoint fctr = point(dev, "fctr0", BNumericPoint.TYPE, 8, 0);
    BNumericWritable wrong = point(dev, "wrong", BNumericWritable.TYPE, 3, 1);
    // Each value traces to the simulator options: bi index 2 and bo index 1 are 1 (true), ai0 is
    // 12.5, db1 is the 3 from --deadband, ao1 is -2, ctr1 is 7 and fctr0 is counter 0, which is 5.
    // fai1 shows 32767 for the 100000 given.
    await(() -> bool(bi) && bool(bo) && num(ai) == 12.5 && num(fai) == 32767 && num(db) == 3 && num(ao) == -2
      && num(ctr) == 7 && num(fctr) == 5, 10, () -> "every point's value: " + List.of(bi, bo, ai, fai, db, ao, ctr, fctr).stream()
      .map(p -> p.getName() + "=" + p.get("out")).collect(Collectors.toList()));
    for (BControlPoint p : List.of(bi, bo, ai, fai, db, ao, ctr, fctr))
    {
      assertTrue(ext(p).getStatus().isOk(), p.getName());
      assertFalse(ext(p).getPollTime().isNull(), p.getName());
    }
    BDnp3StatusFlags f = ext(fai).getStatusFlags();
    // For the 100000 it cannot show, fai1 must also set its over-range flag.
    await(() -> f.getOnline() && f.getOverRange(), 5, "fai1 online and over range");
    assertTrue(ext(ai).getStatusFlags().getOnline() && !ext(ai).getStatusFlags().getOverRange());
    assertTrue(ext(bi).getStatusFlags().getOnline());
    // A writable point on an analog input must fault instead of polling.
    await(() -> ext(wrong).getStatus().isFault(), 5, "the writable analog input faults");
    assertEquals("Analog input is read only and cannot be assigned to a writable point type", ext(wrong).getFaultCause());
  }

  /** Job 16: Force Update reads a point that is not polled at once. */
  @Test
  void forceUpdateReadsAtOnce() throws Exception
  {
    BDnp3IpNetwork quiet = ipNetwork(1, 3600);
    BDnp3Device d = device(quiet, "Quiet", os);
    // The hour-long poll on this separate network keeps ai3 from being read without Force Update.
    BNumericPoint ai = point(d, "ai3", BNumericPoint.TYPE, 3, 3, 3);
    driver.add("Quiet", quiet);
    connected(d);
    os.set("ai", 3, "42.25");
    // The 1.5 s pause gives the network time to show a poll if one were running.
    sleep(1500);
    assertEquals(0, num(ai), "not polled");
    ai.invoke(ai.getAction(SlotPath.escape("Force Update")), null);
    await(() -> num(ai) == 42.25, 5, "ai3 = 42.25 after Force Update");
  }

  /** Job 17: writes on an analog and a binary output change the outstation's outputs; a refused write shows its status text. */
  @Test
  void writesReachTheOutstation() throws Exception
  {
    BNumericWritable ao = point(dev, "wao0", BNumericWritable.TYPE, 6, 0);
    BBooleanWritable bo = point(dev, "wbo0", BBooleanWritable.TYPE, 2, 0);
    BNumericWritable none = point(dev, "wao5", BNumericWritable.TYPE, 6, 5);
    ao.invoke(BNumericWritable.set, new BStatusNumeric(42));
    // The simulator's ao table is compared as text, and index 1 must keep its -2.
    await(() -> os.table("ao").equals("ao:      [42.0, -2.0]"), 5, "ao[0] = 42 in the outstation");
    bo.invoke(BBooleanWritable.set, new BStatusBoolean(true));
    await(() -> os.table("bo").equals("bo:      [true, true]"), 5, "bo[0] = true in the outstation");
    assertTrue(ext(ao).getStatus().isOk());
    assertFalse(ext(bo).getWriteTime().isNull());
    // Index 5 lies beyond the two analog outputs, so the outstation refuses the write and the
    // point shows the not-supported fault cause.
    none.invoke(BNumericWritable.set, new BStatusNumeric(7));
    await(() -> ext(none).getStatus().isFault(), 5, "the refused write faults");
    assertEquals(StatusCodeFaults.NOT_SUPPORTED, ext(none).getFaultCause());
  }

  /** Job 18: Clear Fallback sets a writable point's fallback to null. */
  @Test
  void clearFallback() throws Exception
  {
    BBooleanWritable bo = point(dev, "cbo1", BBooleanWritable.TYPE, 2, 1);
    bo.invoke(BBooleanWritable.set, new BStatusBoolean(true));
    bo.invoke(bo.getAction(SlotPath.escape("Clear Fallback")), null);
    assertEquals(BStatus.nullStatus, ((BStatusBoolean)bo.get("fallback")).getStatus());
  }

  /** Job 19: the event log's history id, clearHistory, renaming on a historyName change, and updateHistoryId. */
  @Test
  void eventLogHistory() throws Exception
  {
    BNumericPoint ai = point(dev, "h_ai2", BNumericPoint.TYPE, 3, 2);
    BDnp3HistoryExt log = ext(ai).getEventLogging();
    os.set("ai", 2, "10");
    // Class 2's timer is an hour, so this explicit poll is what brings the event into history.
    dev.getEventLogging().pollClass2();
    await(() -> history("h_ai2").equals(List.of("10.0")), 5, "the event in h_ai2's history");
    // History ids sit under the station name given to start, here points.
    assertEquals(BHistoryId.make("points", "h_ai2"), log.getHistoryId());

    log.clearHistory();
    assertEquals(List.of(), history("h_ai2"));
    os.set("ai", 2, "20");
    dev.getEventLogging().pollClass2();
    await(() -> history("h_ai2").equals(List.of("20.0")), 5, "a new event after clearHistory");
    // a batch that starts before the last stored record still adds its newer value
    log.writeRecord(new BAbsTime[] { BAbsTime.make(0), BAbsTime.now() }, new BStatusValue[] { new BStatusNumeric(1), new BStatusNumeric(2) }, null);
    // Only the record newer than the last stored one, 2.0, is appended; the epoch-time 1 is
    // dropped.
    assertEquals(List.of("20.0", "2.0"), history("h_ai2"));

    log.setHistoryName(BFormat.make("renamedAi"));
    // Renaming moves the stored records to the new history id and leaves the old name empty.
    assertEquals(List.of("20.0", "2.0"), history("renamedAi"));
    assertEquals(List.of(), history("h_ai2"));
    assertEquals(BHistoryId.make("points", "renamedAi"), log.getHistory());

    // %parent.parent.name% resolves to the point's name, so after the rename and updateHistoryId
    // the id becomes h_ai2b.
    log.setHistoryName(BFormat.make("%parent.parent.name%"));
    dev.getPoints().rename(dev.getPoints().getProperty("h_ai2"), "h_ai2b");
    log.updateHistoryId();
    assertEquals(BHistoryId.make("points", "h_ai2b"), log.getHistory());
    log.setHistoryName(BFormat.make(""));
    // An empty name format gives the history name _.
    assertEquals(BHistoryId.make("points", "_"), log.getHistory());
  }
}
