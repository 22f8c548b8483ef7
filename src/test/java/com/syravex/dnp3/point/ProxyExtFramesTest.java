/*
 * Checks the exact request frames that proxy exts send for writes and for polls. Each test
 * registers points on a device, starts a station, captures the device's outgoing bytes, and
 * compares each action's bytes with the request built from the expected application data. After
 * each test the station stops.
 */
package com.syravex.dnp3.point;

import static com.syravex.dnp3.util.FrameKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.util.BDnp3State;
import com.syravex.dnp3.util.Enums;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxyExtFramesTest
{
  @TempDir File home;
  BDnp3Device dev = new BDnp3Device();
  /**
   * Set by capture only after the station has started; sends clears it before each action.
   */
  ByteArrayOutputStream out;

  @AfterEach
  void stop() { Sys.stopStation(); }

  /** Runs act, waits for one whole frame and checks it is the request holding user. */
  void sends(String user, Runnable act) throws InterruptedException
  {
    // Waits until at least the expected number of bytes has arrived and then compares the whole
    // buffer, so a longer or extra frame also fails.
    out.reset();
    act.run();
    byte[] want = request(user);
    assertTrue(await(3000, () -> out.size() >= want.length), user);
    assertArrayEquals(want, out.toByteArray(), user);
  }

  @Test
  void writesSendDirectOperateOfG12v1OrG41ByDataType() throws Exception
  {
    BBooleanWritable bo = new BBooleanWritable();
    BNumericWritable ao = new BNumericWritable(), ao300 = new BNumericWritable();
    BDnp3ProxyExt boExt = point(dev, "bo3", bo, 2, 3), aoExt = point(dev, "ao5", ao, 6, 5);
    point(dev, "ao300", ao300, 6, 300);
    station(home, dev);
    out = capture(dev);
    bo.invoke(BBooleanWritable.set, new BStatusBoolean(true));
    // While the device is not connected, the write ends in this fault cause.
    assertTrue(await(3000, () -> boExt.getFaultCause().equals("Device not connected.")));
    dev.setState(BDnp3State.connected);
    // CROB: LATCH_OFF 4, count 1, on and off times 0, status 0
    sends("C0 C0 05 0C 01 17 01 03 04 01 00 00 00 00 00 00 00 00 00", () -> bo.invoke(BBooleanWritable.set, new BStatusBoolean(false)));
    assertTrue(boExt.getStatus().isOk());
    // no data type read yet: g41v2 (int16, rounded); an index over 255 takes the 2-byte prefix 0x28
    sends("C0 C0 05 29 02 28 01 00 2C 01 0C 00 00", () -> ao300.invoke(BNumericWritable.set, new BStatusNumeric(12.4)));
    aoExt.setDataType(BDynamicEnum.make(2, Enums.AI_DATA_TYPE));
    // Data type 2 selects g41v1, so -5 goes out as the int32 FB FF FF FF.
    sends("C0 C0 05 29 01 17 01 05 FB FF FF FF 00", () -> ao.invoke(BNumericWritable.set, new BStatusNumeric(-5)));
    aoExt.setDataType(BDynamicEnum.make(3, Enums.AI_DATA_TYPE));
    sends("C0 C0 05 29 03 17 01 05 00 00 48 41 00", () -> ao.invoke(BNumericWritable.set, new BStatusNumeric(12.5)));
    aoExt.setDataType(BDynamicEnum.make(4, Enums.AI_DATA_TYPE));
    // Data type 3 above chose g41v3 (float), and 4 chooses g41v4, the 8-byte double.
    sends("C0 C0 05 29 04 17 01 05 00 00 00 00 00 00 29 40 00", () -> ao.invoke(BNumericWritable.set, new BStatusNumeric(12.5)));
  }

  @Test
  void pollsAskTheGroupAndVariationOfTypeAndDataType() throws Exception
  {
    String[] gv = { "01 02", "0A 01", "1E 02", "1F 04", "22 01", "28 02", "14 02", "15 06" };
    BDnp3ProxyExt[] ext = new BDnp3ProxyExt[gv.length];
    // Object types 1 to 8 follow gv in order; types 1 and 2 get boolean points. Each poll is a
    // read (function 01) with qualifier 00, start 07 and stop 07, which asks for index 7 only.
    for (int t = 1; t <= gv.length; t++) ext[t - 1] = point(dev, "p" + t, t <= 2 ? new BBooleanPoint() : new BNumericPoint(), t, 7);
    BDnp3ProxyExt ai300 = point(dev, "ai300", new BNumericPoint(), 3, 300);
    station(home, dev);
    out = capture(dev);
    dev.setState(BDnp3State.connected);
    for (int i = 0; i < gv.length; i++) sends("C0 C0 01 " + gv[i] + " 00 07 07", ext[i]::forceUpdate);
    // Index 300 does not fit in one byte, so the read uses qualifier 01 with 16-bit start and
    // stop, 2C 01 each.
    sends("C0 C0 01 1E 02 01 2C 01 2C 01", ai300::forceUpdate);
  }
}
