package com.syravex.dnp3.util;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3Driver;
import com.syravex.dnp3.BDnp3IpNetwork;
import com.syravex.dnp3.Dnp3Receiver;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.process.BDnp3Processor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.baja.control.BControlPoint;
import javax.baja.history.BHistoryService;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/** Rule tests' helper: DNP3 frames built with the module's Crc, a small station, bounded waits. */
public final class FrameKit
{
  public static byte[] hex(String s)
  {
    String[] w = s.trim().split("\\s+");
    byte[] b = new byte[w.length];
    for (int i = 0; i < w.length; i++) b[i] = (byte)Integer.parseInt(w[i], 16);
    return b;
  }

  /** A link frame: header with length 5 + user data, then the user data in CRC'd blocks of 16. */
  public static byte[] frame(int ctrl, int dest, int src, byte[] user)
  {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.writeBytes(Crc.addCrcData(new byte[] { 5, 0x64, (byte)(5 + user.length), (byte)ctrl, (byte)dest, (byte)(dest >> 8), (byte)src, (byte)(src >> 8) }));
    for (int i = 0; i < user.length; i += 16) o.writeBytes(Crc.addCrcData(Arrays.copyOfRange(user, i, Math.min(user.length, i + 16))));
    return o.toByteArray();
  }

  /** A request from master 1 to outstation 10: transport, application control, function, objects. */
  public static byte[] request(String user) { return frame(0xC4, 10, 1, hex(user)); }

  /** One whole response fragment from outstation 10 to master 1 (application control ac, IIN 00 00). */
  public static byte[] response(int ac, String objects) { return frame(0x44, 1, 10, hex(String.format("C0 %02X 81 00 00 ", ac) + objects)); }

  /**
   * Starts a station: driver, history service, a disabled IP network (master 1, so no pings) holding dev as outstation 10;
   * its poll scheduler is stopped before dev's proxy exts are enabled, so only a test's own reads and writes reach the line.
   */
  public static BDnp3Device station(File home, BDnp3Device dev)
  {
    BStation st = new BStation();
    BDnp3Driver drv = new BDnp3Driver();
    st.add("Dnp3Driver", drv);
    st.add("HistoryService", new BHistoryService());
    BDnp3IpNetwork net = new BDnp3IpNetwork();
    net.setEnabled(false);
    drv.add("IpNetwork", net);
    dev.setAddress(10);
    net.add("Outstation10", dev);
    Sys.startStation(st, home);
    net.getPollScheduler().stop();
    for (BDnp3ProxyExt e : dev.getExts()) e.setBoolean(BDnp3ProxyExt.enabled, true, null);
    return dev;
  }

  /** Gives dev a receiver whose writes land in the stream returned (no network: run() only marks it alive). */
  public static ByteArrayOutputStream capture(BDnp3Device dev)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    dev.receiver = new Dnp3Receiver(null, dev, InputStream.nullInputStream(), out, new BDnp3Processor(), null);
    dev.receiver.run();
    return out;
  }

  /** Puts a DNP3 proxy ext of objectType type at address on pt, and pt under dev's points (ext disabled till the station runs) when dev is given. */
  public static BDnp3ProxyExt point(BDnp3Device dev, String name, BControlPoint pt, int type, int address)
  {
    BDnp3ProxyExt ext = new BDnp3ProxyExt();
    ext.setObjectType(BDynamicEnum.make(type, Enums.TYPE));
    ext.setAddress(address);
    ext.setBoolean(BDnp3ProxyExt.enabled, dev == null, null);
    pt.setProxyExt(ext);
    if (dev != null) dev.getPoints().add(name, pt);
    return (BDnp3ProxyExt)pt.getProxyExt();
  }

  /** Waits up to ms for c; true when it came. */
  public static boolean await(long ms, BooleanSupplier c) throws InterruptedException
  {
    for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); Thread.sleep(20))
      if (System.currentTimeMillis() > end) return false;
    return true;
  }
}
