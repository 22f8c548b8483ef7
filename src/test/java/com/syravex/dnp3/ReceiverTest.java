/*
 * Checks that Dnp3Receiver turns a byte stream into whole frames wherever the read boundaries
 * fall. The test writes bytes into a pipe that a receiver reads on its own thread, then waits on
 * the device's state and its points' out values. Before each test, start builds a device with an
 * analog point and a binary point and starts a station around it. After each test, stop ends that
 * station.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.util.FrameKit.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.BDnp3State;

import java.io.File;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReceiverTest
{
  @TempDir File home;
  BDnp3Device dev;
  BNumericPoint ai = new BNumericPoint();
  BBooleanPoint bi = new BBooleanPoint();
  /**
   * A frame with link function 0x0B and no user data is 10 bytes long, so the split test below can
   * write it as 4 bytes and then 6.
   */
  static final byte[] STATUS = frame(0x0B, 1, 10, new byte[0]);

  @BeforeEach
  void start()
  {
    dev = new BDnp3Device();
    // The analog point sits on object type 3 at index 0 and the binary point on type 1 at index
    // 239, the indexes that the g30v2 and g1v2 objects in the test frames address.
    point(dev, "ai0", ai, 3, 0);
    point(dev, "bi239", bi, 1, 239);
    station(home, dev);
  }

  @AfterEach
  void stop() { Sys.stopStation(); }

  static byte[] join(byte[]... parts)
  {
    // Starts from an empty array and appends each part whole, passing p.length as the count, so
    // the result is the parts concatenated in order.
    byte[] r = new byte[0];
    for (byte[] p : parts) r = BDnp3ProcessorUtil.combine(r, p, p.length);
    return r;
  }

  @Test
  void ipReadsTakeSeveralFramesAtOnceAndFramesInPieces() throws Exception
  {
    PipedOutputStream feed = new PipedOutputStream();
    // The 4096-byte pipe buffer holds the largest joined write, a 292-byte frame plus a second
    // one, so feed.write does not block on the reader. Replies go to a null stream.
    Dnp3Receiver r = new Dnp3Receiver(dev.getDnp3Network(), dev, new PipedInputStream(feed, 4096), OutputStream.nullOutputStream(), dev.getProcessor(), null);
    dev.receiver = r;
    Thread t = new Thread(r);
    t.start();
    try
    {
      // two frames in one read: Link Status, then a response with g30v2 index 0 = 42
      feed.write(join(STATUS, response(0xC0, "1E 02 00 00 00 01 2A 00")));
      feed.flush();
      assertTrue(await(3000, () -> ((BStatusNumeric)ai.get("out")).getValue() == 42));
      assertEquals(BDnp3State.connected, dev.getState());
      // a full 292-byte frame and another in one read: 240 g1v2 objects, index 239 on, then g30v2 = 7
      StringBuilder flags = new StringBuilder("01 02 00 00 EF");
      // Start 0, stop 0xEF gives 240 one-octet objects, and only index 239 gets 0x81, so bi
      // turning true shows the last object of the full frame was read.
      for (int i = 0; i < 240; i++) flags.append(i == 239 ? " 81" : " 01");
      byte[] big = response(0xC1, flags.toString());
      feed.write(join(big, response(0xC2, "1E 02 00 00 00 01 07 00")));
      feed.flush();
      assertTrue(await(3000, () -> ((BStatusNumeric)ai.get("out")).getValue() == 7));
      assertTrue(((BStatusBoolean)bi.get("out")).getValue());
      // one frame arriving in two reads
      dev.setState(BDnp3State.disconnected);
      feed.write(STATUS, 0, 4);
      feed.flush();
      // The pause lets the receiver take the first 4 bytes in a read of their own before the other
      // 6 arrive.
      Thread.sleep(200);
      feed.write(STATUS, 4, 6);
      feed.flush();
      assertTrue(await(3000, () -> dev.getState() == BDnp3State.connected), "a frame split over two reads is lost");
    }
    finally
    {
      // The receiver thread is stopped and joined even when an assertion fails.
      r.shutdown();
      t.join(2000);
    }
  }
}
