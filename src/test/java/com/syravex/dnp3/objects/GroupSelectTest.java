/*
 * Tests how GroupSelect.selectGroup reads application object data into proxy exts, without a
 * running station. Each test makes points with their exts on an object type and index, passes a
 * hex block of object headers and objects, and checks the out values, status flags and data types
 * that result. The restart time is read from one shared device. Every block starts with a group
 * and variation byte, then a qualifier and its range or count, as the traces in the tests show.
 */
package com.syravex.dnp3.objects;

import static com.syravex.dnp3.util.FrameKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.point.BDnp3StatusFlags;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;

import org.junit.jupiter.api.Test;

class GroupSelectTest
{
  /**
   * One device for all tests; its restart time stays set from one selection to the next.
   */
  static final BDnp3Device DEV = new BDnp3Device();

  static void select(String data, BDnp3ProxyExt... exts) { GroupSelect.selectGroup(hex(data), exts, DEV); }

  /**
   * Makes the ext for pt on object type type at index address, with no device and no name.
   */
  static BDnp3ProxyExt ext(BControlPoint pt, int type, int address) { return point(null, null, pt, type, address); }

  static double num(BDnp3ProxyExt e) { return ((BStatusNumeric)((BNumericPoint)e.getParent()).get("out")).getValue(); }

  static boolean bool(BDnp3ProxyExt e) { return ((BStatusBoolean)((BBooleanPoint)e.getParent()).get("out")).getValue(); }

  /** The point's out was never set (its initial null status). */
  static boolean unset(BDnp3ProxyExt e) { return BStatus.nullStatus.equals(((BStatusValue)((BControlPoint)e.getParent()).get("out")).getStatus()); }

  @Test
  void startStopRangesTakeEveryIndexFromStartToStop()
  {
    BDnp3ProxyExt a1 = ext(new BNumericPoint(), 3, 1), a2 = ext(new BNumericPoint(), 3, 2);
    // g30v2 with qualifier 00 (8-bit start 1, stop 2) and then two objects of one flag octet plus
    // an int16 each: 0A 00 = 10 and 14 00 = 20.
    select("1E 02 00 01 02 01 0A 00 01 14 00", a1, a2);
    assertEquals(10, num(a1));
    assertEquals(20, num(a2), "8-bit start 1 stop 2 holds two objects");
  }

  @Test
  void countQualifiersCarryTheTimeDelay()
  {
    // g52v1 with qualifier 08, a 2-byte count of 1, and a delay of 03 00 = 3 s, which becomes 3000
    // ms.
    select("34 01 08 01 00 03 00");
    assertEquals(3000, DEV.getRestartTime().getMillis());
    // g50v1, a time and date, is not a delay
    select("32 01 07 01 E8 03 00 00 00 00");
    assertEquals(3000, DEV.getRestartTime().getMillis());
  }

  @Test
  void indexPrefixesAndTheBinaryFlagOctet()
  {
    BDnp3ProxyExt b3 = ext(new BBooleanPoint(), 1, 3), b5 = ext(new BBooleanPoint(), 1, 5);
    // g2v1 with 1-byte count and index (0x17): the state is bit 7 of the flag octet, not the prefix
    select("02 01 17 02 03 81 05 01", b3, b5);
    assertTrue(bool(b3));
    assertFalse(bool(b5));
    assertTrue(b5.getStatusFlags().getOnline());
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
    // 3 inputs in one byte FD, then a g30v2 object right after the packed byte
    select("01 01 00 00 02 FD 1E 02 00 00 00 01 2A 00", b0, b1, b2, b3, b7, a0);
    assertTrue(bool(b0) && !bool(b1) && bool(b2));
    assertTrue(unset(b3), "padding bit 3 set index 3");
    assertEquals(42, num(a0));
    // Start 0, stop 7 uses all 8 bits of 0x80, so only index 7 is on and index 3 is now written
    // false.
    select("01 01 00 00 07 80", b0, b1, b2, b3, b7);
    assertTrue(bool(b7));
    assertFalse(bool(b0) || bool(b3));
    // g3v1, double-bit inputs 0-3 packed in one byte, is skipped and the g1v2 after it is read
    select("03 01 00 00 03 E4 01 02 00 03 03 81", b0, b1, b2, b3, b7);
    assertTrue(bool(b3));
    assertFalse(bool(b0));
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
      { "1E 06 00 00 00 01 9A 99 99 99 99 99 B9 3F", "0.1 FLT64" },
      { "22 03 00 00 00 00 00 20 41", "10.0 FLT32" },              // g34v3 deadband
      { "28 03 00 00 00 01 00 00 C8 41", "25.0 FLT32" },           // g40v3 analog output
      { "14 01 00 00 00 01 05 00 00 00", "5.0 INT32" },            // g20v1 counter
      { "15 01 00 00 00 01 07 00 00 00", "7.0 INT32" } };          // g21v1 frozen counter
    // target lines up with cases: both g30 answers go to ai, g34 to the type-5 point, g40 to the
    // writable, g20 to the counter and g21 to the frozen counter. The data type reported for each
    // is the encoding of that variation.
    BDnp3ProxyExt[] target = { ai, ai, db, ao, cnt, fcnt };
    for (int i = 0; i < cases.length; i++)
    {
      select(cases[i][0], all);
      got.add(num(target[i]) + " " + target[i].getDataType());
    }
    assertEquals(List.of(cases).stream().map(c -> c[1]).toList(), got);
    // The first case is read again to check the flag octet 0x61: bit 0 online, bit 5 over-range,
    // bit 6 reference error.
    select(cases[0][0], all);
    BDnp3StatusFlags f = ai.getStatusFlags();
    assertTrue(f.getOnline() && f.getOverRange() && f.getReferenceError());
    assertFalse(f.getRestart() || f.getCommLost());
  }

  @Test
  void analogInputGroupsStayApart()
  {
    // Object types 3 and 4 both use index 0, so a g30 object must reach only the type-3 point and
    // a g31 object only the type-4 point.
    BDnp3ProxyExt ai = ext(new BNumericPoint(), 3, 0), frozen = ext(new BNumericPoint(), 4, 0);
    select("1E 05 00 00 00 01 00 00 48 41", ai, frozen);
    assertEquals(12.5, num(ai));
    assertTrue(unset(frozen), "a g30 answer set the frozen input at its index");
    select("1F 07 00 00 00 01 00 00 20 41", ai, frozen);
    assertEquals(10, num(frozen));
    assertEquals(12.5, num(ai));
  }
}
