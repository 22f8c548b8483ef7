// Stand-in for a DNP3 outstation (a device): answers a DNP3 master on a local TCP port from its own point tables.
package com.syravex.outstation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DNP3 outstation for the driver to talk to. It listens on 127.0.0.1 and serves every connection
 * (a master, or socat bridging a serial pty) as a byte stream: link frames found by 0x05 0x64 and
 * checked by their CRCs, transport segments joined, and each request answered from its tables of
 * binary inputs, binary outputs, analog inputs (with deadbands), analog outputs and counters.
 * Standard input takes "set TABLE INDEX VALUE", "print" and "quit"; each request handled prints one
 * line. While unsolicited responses are enabled, an event that "set" queues is pushed at once to the
 * connection that enabled them, in an unsolicited response; the master's confirm removes its events. Start:
 * java com.syravex.outstation.Outstation --port 20000 --address 10 --master 1 --bi 1,0,1 --bo 0,0
 * --ai 12.5,40 --ao 0,0 --counter 5,7 [--deadband 0,0] [--delay 2000]
 */
public class Outstation
{
  /** Object layouts by group * 100 + variation: B binary flag octet, F flag octet, 2/4 integer
   *  bytes, f/d float/double, T 48-bit time in ms; g2v2, g32v7 and g22v5 are the events. */
  static final Map<Integer, String> FORMS = new HashMap<>();
  static final Map<Integer, Integer> DEFAULT_VARIATION = Map.of(1, 2, 10, 2, 20, 1, 21, 1, 30, 5, 31, 7, 34, 3, 40, 3);
  /** Group and variation of the events of class 1 (binary inputs), 2 (analog inputs), 3 (counters). */
  static final int[][] EVENT = { { 2, 2 }, { 32, 7 }, { 22, 5 } };
  static
  {
    for (String s : ("102:B 1002:B 2001:F4 2002:F2 2005:4 2006:2 2101:F4 2102:F2 2105:F4T 2106:F2T 2109:4 2110:2 "
      + "3001:F4 3002:F2 3003:4 3004:2 3005:Ff 3006:Fd 3101:F4 3102:F2 3103:F4T 3104:F2T 3105:4 3106:2 3107:Ff "
      + "3108:Fd 3401:2 3402:4 3403:f 4001:F4 4002:F2 4003:Ff 4004:Fd 202:BT 3207:FfT 2205:F4T").split(" "))
    {
      String[] kv = s.split(":");
      FORMS.put(Integer.valueOf(kv[0]), kv[1]);
    }
  }

  public static void main(String[] args) throws Exception
  {
    Map<String, String> opt = new HashMap<>(Map.of("port", "20000", "address", "10", "master", "1", "bi", "1,0,1",
      "bo", "0,0", "ai", "12.5,40", "ao", "0,0", "counter", "5,7", "delay", "2000"));
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      String key = args[i].replaceFirst("^--", "");
      if (!opt.containsKey(key) && !key.equals("deadband")) throw new IllegalArgumentException("unknown option " + args[i]);
      opt.put(key, args[i + 1]);
    }
    Outstation os = new Outstation(opt);
    ServerSocket server = new ServerSocket(Integer.parseInt(opt.get("port")), 50, InetAddress.getLoopbackAddress());
    System.out.println("outstation " + os.address + " (master " + os.master + ") listening on 127.0.0.1:"
      + server.getLocalPort());
    os.print();
    Thread accept = new Thread(() -> {
      int n = 0;
      while (true)
      {
        try
        {
          Socket s = server.accept();
          int id = ++n;
          new Thread(() -> os.serve(s, id), "outstation-conn-" + id).start();
        }
        catch (IOException e)
        {
          System.out.println("accept failed: " + e);
        }
      }
    }, "outstation-accept");
    accept.start();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; )
      os.command(line.trim());
    // Standard input closed: the accept thread keeps the outstation serving.
  }

  final int address, master, delay;
  final boolean[] bi, bo;
  final double[] ai, ao, deadband;
  final long[] counter;
  final List<List<byte[]>> events = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
  /** Events sent in the last response that asked for confirmation, removed when it is confirmed. */
  List<byte[]> unconfirmed = new ArrayList<>();
  int unconfirmedSeq = -1;
  /** Events of the last unsolicited response, removed when the master confirms its sequence (a CONFIRM with UNS set). */
  List<byte[]> unsUnconfirmed = new ArrayList<>();
  int unsSeq = 0, unsUnconfirmedSeq = -1;
  /** Set by a cold or warm restart, until the master writes g80v1 to clear it. */
  boolean restart = false;
  /** The connection whose master enabled unsolicited responses; null while they are disabled. */
  Conn unsolicited;

  Outstation(Map<String, String> opt)
  {
    address = Integer.parseInt(opt.get("address"));
    master = Integer.parseInt(opt.get("master"));
    delay = Integer.parseInt(opt.get("delay"));
    double[] b = values(opt.get("bi"));
    bi = new boolean[b.length];
    for (int i = 0; i < b.length; i++) bi[i] = b[i] != 0;
    b = values(opt.get("bo"));
    bo = new boolean[b.length];
    for (int i = 0; i < b.length; i++) bo[i] = b[i] != 0;
    ai = values(opt.get("ai"));
    ao = values(opt.get("ao"));
    counter = Arrays.stream(values(opt.get("counter"))).mapToLong(d -> (long) d).toArray();
    deadband = opt.containsKey("deadband") ? Arrays.copyOf(values(opt.get("deadband")), ai.length) : new double[ai.length];
  }

  static double[] values(String list)
  {
    return list.isBlank() ? new double[0] : Arrays.stream(list.split(",")).mapToDouble(Double::parseDouble).toArray();
  }

  // ------------------------------------------------------------------ standard input

  synchronized void command(String line)
  {
    String[] w = line.split("\\s+");
    try
    {
      if (w[0].equals("print")) print();
      else if (w[0].equals("quit")) System.exit(0);
      else if (w[0].equals("set") && w.length == 4) set(w[1], Integer.parseInt(w[2]), w[3]);
      else if (!line.isEmpty()) System.out.println("commands: set bi|bo|ai|ao|counter INDEX VALUE, print, quit");
    }
    catch (RuntimeException e)
    {
      System.out.println("bad command '" + line + "': " + e);
    }
  }

  void set(String table, int i, String value)
  {
    double v = value.equals("true") ? 1 : value.equals("false") ? 0 : Double.parseDouble(value);
    long now = System.currentTimeMillis();
    int cls = -1;
    switch (table)
    {
      case "bi":
        if (bi[i] != (v != 0)) cls = 0;
        bi[i] = v != 0;
        break;
      case "bo":
        bo[i] = v != 0;
        break;
      case "ai":
        if (Math.abs(ai[i] - v) > deadband[i]) cls = 1;
        ai[i] = v;
        break;
      case "ao":
        ao[i] = v;
        break;
      case "counter":
        if (counter[i] != (long) v) cls = 2;
        counter[i] = (long) v;
        break;
      default:
        throw new IllegalArgumentException("no table " + table);
    }
    if (cls >= 0)
    {
      byte[] o = encode(FORMS.get(EVENT[cls][0] * 100 + EVENT[cls][1]), EVENT[cls][0], v, now);
      byte[] e = new byte[o.length + 2];
      e[0] = (byte) i;
      e[1] = (byte) (i >> 8);
      System.arraycopy(o, 0, e, 2, o.length);
      events.get(cls).add(e);
    }
    System.out.println(table + "[" + i + "] = " + value + (cls >= 0 ? ", event queued in class " + (cls + 1) : ""));
    if (cls >= 0 && unsolicited != null) unsolicited(cls);
  }

  /** Sends the queued events of class cls to the connection that enabled them in an unsolicited response (FIR, FIN, CON, UNS). */
  void unsolicited(int cls)
  {
    List<byte[]> l = events.get(cls);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(new byte[] { (byte) (0xF0 | unsSeq), (byte) 0x82, (byte) (restart ? 0x80 : 0), 0 });
    writeEvents(cls, out);
    unsUnconfirmed = new ArrayList<>(l);
    unsUnconfirmedSeq = unsSeq;
    System.out.println("UNSOLICITED RESPONSE seq " + unsSeq + String.format(" g%dv%d", EVENT[cls][0], EVENT[cls][1])
      + " -> " + l.size() + " events to connection [" + unsolicited.id + "]");
    unsSeq = (unsSeq + 1) & 0x0F;
    byte[] response = out.toByteArray();
    try
    {
      unsolicited.send(response);
    }
    catch (IOException e)
    {
      System.out.println("[" + unsolicited.id + "] " + e);
    }
  }

  /** The queued events of class cls as one object header (qualifier 0x28, 2-byte count and indexes) and their objects. */
  void writeEvents(int cls, ByteArrayOutputStream out)
  {
    List<byte[]> l = events.get(cls);
    out.write(EVENT[cls][0]);
    out.write(EVENT[cls][1]);
    out.write(0x28);
    le16(out, l.size());
    l.forEach(out::writeBytes);
  }

  synchronized void print()
  {
    System.out.println("bi:      " + Arrays.toString(bi));
    System.out.println("bo:      " + Arrays.toString(bo));
    System.out.println("ai:      " + Arrays.toString(ai) + " deadband " + Arrays.toString(deadband));
    System.out.println("ao:      " + Arrays.toString(ao));
    System.out.println("counter: " + Arrays.toString(counter));
    System.out.println("events:  class1 " + events.get(0).size() + ", class2 " + events.get(1).size() + ", class3 "
      + events.get(2).size() + "; device restart " + restart + "; unsolicited "
      + (unsolicited != null ? "enabled" : "disabled"));
  }

  // ------------------------------------------------------------------ link and transport layers

  /** Reads frames off one connection until it closes, answering each on the same connection. */
  void serve(Socket s, int id)
  {
    System.out.println("[" + id + "] connected from " + s.getRemoteSocketAddress());
    Conn c = new Conn(id);
    try (s)
    {
      PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(s.getInputStream()), 8);
      c.out = s.getOutputStream();
      for (int b, last = -1; (b = in.read()) >= 0; last = b)
      {
        if (last != 0x05 || b != 0x64) continue;
        byte[] h = new byte[10];
        h[0] = 0x05;
        h[1] = 0x64;
        if (in.readNBytes(h, 2, 8) < 8) break;
        if (crc(h, 0, 8) != u16(h, 8) || (h[2] & 0xFF) < 5)
        {
          // not a frame header: look for the next start in the bytes after it
          in.unread(h, 2, 8);
          b = -1;
          continue;
        }
        b = -1;
        byte[] data = new byte[(h[2] & 0xFF) - 5];
        boolean good = true;
        for (int off = 0; off < data.length; off += 16)
        {
          int n = Math.min(16, data.length - off);
          byte[] blk = in.readNBytes(n + 2);
          if (blk.length < n + 2) return;
          good &= crc(blk, 0, n) == u16(blk, n);
          System.arraycopy(blk, 0, data, off, n);
        }
        if (good) c.frame(h, data);
        else System.out.println("[" + id + "] frame dropped: bad data CRC");
      }
    }
    catch (IOException e)
    {
      System.out.println("[" + id + "] " + e);
    }
    finally
    {
      synchronized (this) { if (unsolicited == c) unsolicited = null; }
      System.out.println("[" + id + "] connection closed");
    }
  }

  class Conn
  {
    final int id;
    OutputStream out;
    final ByteArrayOutputStream apdu = new ByteArrayOutputStream();
    int rxSeq = -1, txSeq = 0;
    long lastWrite;

    Conn(int id) { this.id = id; }

    void frame(byte[] h, byte[] data) throws IOException
    {
      int ctrl = h[3] & 0xFF, dest = u16(h, 4), src = u16(h, 6);
      if (dest != address && dest != 0xFFFC) return;
      if (src != master)
      {
        System.out.println("[" + id + "] frame from " + src + " ignored: the master is " + master);
        return;
      }
      if ((ctrl & 0x40) == 0) return;
      switch (ctrl & 0x0F)
      {
        case 0x00:
        case 0x02:
          System.out.println("[" + id + "] " + ((ctrl & 0x0F) == 0 ? "RESET LINK STATES" : "TEST LINK STATES") + " -> ACK");
          write(link(0x00, new byte[0]));
          break;
        case 0x09:
          System.out.println("[" + id + "] REQUEST LINK STATUS to " + dest + " -> LINK STATUS from " + address);
          write(link(0x0B, new byte[0]));
          break;
        case 0x03:
          write(link(0x00, new byte[0]));
          // fall through: confirmed user data is handled like unconfirmed once acknowledged
        case 0x04:
          transport(data);
          break;
        default:
          System.out.println("[" + id + "] link function " + (ctrl & 0x0F) + " not supported, ignored");
      }
    }

    void transport(byte[] data) throws IOException
    {
      if (data.length < 1) return;
      int th = data[0] & 0xFF;
      if ((th & 0x40) != 0) apdu.reset();
      else if (apdu.size() == 0 || (th & 0x3F) != ((rxSeq + 1) & 0x3F))
      {
        System.out.println("[" + id + "] transport segment out of sequence, dropped");
        apdu.reset();
        return;
      }
      rxSeq = th & 0x3F;
      apdu.write(data, 1, data.length - 1);
      if ((th & 0x80) == 0) return;
      byte[] request = apdu.toByteArray();
      apdu.reset();
      StringBuilder log = new StringBuilder("[" + id + "]");
      byte[] answer = application(this, request, log);
      System.out.println(log);
      if (answer != null) send(answer);
    }

    /** Sends an application fragment in transport segments of up to 249 octets. */
    synchronized void send(byte[] answer) throws IOException
    {
      for (int off = 0; off < answer.length; off += 249)
      {
        int n = Math.min(249, answer.length - off);
        byte[] seg = new byte[n + 1];
        seg[0] = (byte) ((off == 0 ? 0x40 : 0) | (off + n >= answer.length ? 0x80 : 0) | txSeq);
        txSeq = (txSeq + 1) & 0x3F;
        System.arraycopy(answer, off, seg, 1, n);
        write(link(0x44, seg));
      }
    }

    /** Frames are paced a little apart, so that a master reading whole frames off a socket gets one at a time. */
    void write(byte[] frame) throws IOException
    {
      long wait = lastWrite + 20 - System.currentTimeMillis();
      if (wait > 0) try { Thread.sleep(wait); } catch (InterruptedException e) { }
      out.write(frame);
      out.flush();
      lastWrite = System.currentTimeMillis();
    }
  }

  /** A link frame from this outstation to the master: header with its CRC, then 16-byte blocks each with its CRC. */
  byte[] link(int ctrl, byte[] data)
  {
    ByteArrayOutputStream f = new ByteArrayOutputStream();
    byte[] h = { 0x05, 0x64, (byte) (data.length + 5), (byte) ctrl, (byte) master, (byte) (master >> 8), (byte) address,
      (byte) (address >> 8) };
    f.writeBytes(h);
    le16(f, crc(h, 0, 8));
    for (int off = 0; off < data.length; off += 16)
    {
      int n = Math.min(16, data.length - off);
      f.write(data, off, n);
      le16(f, crc(data, off, n));
    }
    return f.toByteArray();
  }

  /** DNP3 CRC-16: polynomial 0x3D65 reflected (0xA6BC), result inverted; sent low byte first. */
  static int crc(byte[] b, int off, int len)
  {
    int c = 0;
    for (int i = off; i < off + len; i++)
    {
      c ^= b[i] & 0xFF;
      for (int k = 0; k < 8; k++)
        c = (c & 1) != 0 ? (c >>> 1) ^ 0xA6BC : c >>> 1;
    }
    return ~c & 0xFFFF;
  }

  static int u16(byte[] b, int off) { return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8; }

  static void le16(ByteArrayOutputStream o, int v) { o.write(v); o.write(v >> 8); }

  // ------------------------------------------------------------------ application layer

  /** Handles one request fragment that came in on connection conn; returns the response fragment, or null when none is due. */
  synchronized byte[] application(Conn conn, byte[] a, StringBuilder log)
  {
    if (a.length < 2) return null;
    int seq = a[0] & 0x0F, fc = a[1] & 0xFF;
    String[] names = { "CONFIRM", "READ", "WRITE", "SELECT", "OPERATE", "DIRECT OPERATE", "DIRECT OPERATE NO ACK" };
    log.append(' ').append(fc < names.length ? names[fc] : fc == 0x0D ? "COLD RESTART" : fc == 0x0E ? "WARM RESTART"
      : fc == 0x14 ? "ENABLE UNSOLICITED" : fc == 0x15 ? "DISABLE UNSOLICITED" : String.format("function 0x%02X", fc));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int iin2 = 0;
    boolean con = false;
    try
    {
      switch (fc)
      {
        case 0x00:
          boolean uns = (a[0] & 0x10) != 0;
          if (seq == (uns ? unsUnconfirmedSeq : unconfirmedSeq))
          {
            List<byte[]> done = uns ? unsUnconfirmed : unconfirmed;
            for (List<byte[]> l : events) l.removeAll(done);
            log.append(uns ? " UNS" : "").append(" seq ").append(seq).append(": ").append(done.size()).append(" events cleared");
            if (uns) unsUnconfirmedSeq = -1;
            else unconfirmedSeq = -1;
            done.clear();
          }
          return null;
        case 0x01:
          List<byte[]> sent = new ArrayList<>();
          for (int p = 2; p < a.length; )
          {
            int g = a[p] & 0xFF, v = a[p + 1] & 0xFF, q = a[p + 2] & 0xFF, start = -1, stop = -1;
            log.append(String.format(" g%dv%d q%02X", g, v, q));
            p += 3;
            if (q == 0x00) { start = a[p] & 0xFF; stop = a[p + 1] & 0xFF; p += 2; }
            else if (q == 0x01) { start = u16(a, p); stop = u16(a, p + 2); p += 4; }
            else if (q != 0x06) { iin2 |= 0x04; break; }
            if (start >= 0) log.append(' ').append(start).append('-').append(stop);
            if (g == 60 && v == 1) for (int sg : new int[] { 1, 10, 20, 30, 40 }) iin2 |= read(sg, 0, -1, -1, out, log);
            else if (g == 60 && v >= 2 && v <= 4)
            {
              List<byte[]> l = events.get(v - 2);
              log.append(" -> ").append(l.size()).append(" events");
              if (l.isEmpty()) continue;
              writeEvents(v - 2, out);
              sent.addAll(l);
            }
            else iin2 |= read(g, v, start, stop, out, log);
          }
          if (!sent.isEmpty())
          {
            con = true;
            unconfirmed = sent;
            unconfirmedSeq = seq;
          }
          break;
        case 0x02:
        case 0x05:
        case 0x06:
          iin2 = objects(fc, a, out, log);
          if (fc == 0x06) return null;
          break;
        case 0x0D:
        case 0x0E:
          out.writeBytes(new byte[] { 52, 2, 0x07, 1, (byte) delay, (byte) (delay >> 8) });
          log.append(" -> g52v2 delay ").append(delay).append(" ms");
          break;
        case 0x14:
        case 0x15:
          unsolicited = fc == 0x14 ? conn : null;
          for (int p = 2; p + 2 < a.length; p += 3) log.append(String.format(" g%dv%d q%02X", a[p], a[p + 1], a[p + 2]));
          break;
        default:
          iin2 = 0x01;
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      iin2 |= 0x04;
    }
    int iin1 = restart ? 0x80 : 0;
    for (int c = 0; c < 3; c++)
      if (events.get(c).stream().anyMatch(e -> !unconfirmed.contains(e))) iin1 |= 2 << c;
    log.append(String.format(" | IIN %02X %02X", iin1, iin2));
    if (fc == 0x0D || fc == 0x0E) restart = true;
    byte[] objs = out.toByteArray();
    byte[] r = new byte[objs.length + 4];
    r[0] = (byte) (0xC0 | (con ? 0x20 : 0) | seq);
    r[1] = (byte) 0x81;
    r[2] = (byte) iin1;
    r[3] = (byte) iin2;
    System.arraycopy(objs, 0, r, 4, objs.length);
    return r;
  }

  int size(int g)
  {
    switch (g)
    {
      case 1: return bi.length;
      case 10: return bo.length;
      case 20: case 21: return counter.length;
      case 30: case 31: case 34: return ai.length;
      case 40: return ao.length;
      default: return -1;
    }
  }

  double value(int g, int i)
  {
    switch (g)
    {
      case 1: return bi[i] ? 1 : 0;
      case 10: return bo[i] ? 1 : 0;
      case 20: case 21: return counter[i];
      case 30: case 31: return ai[i];
      case 34: return deadband[i];
      default: return ao[i];
    }
  }

  /** Writes the static objects of group g from start to stop (all when start is -1) with qualifier 0x01; returns IIN2 bits. */
  int read(int g, int v, int start, int stop, ByteArrayOutputStream out, StringBuilder log)
  {
    int n = size(g);
    if (v == 0) v = DEFAULT_VARIATION.getOrDefault(g, 0);
    String form = FORMS.get(g * 100 + v);
    boolean packed = v == 1 && (g == 1 || g == 10);
    if (n < 0 || form == null && !packed)
    {
      log.append(" -> object unknown");
      return 0x02;
    }
    int err = 0;
    if (start < 0)
    {
      start = 0;
      stop = n - 1;
    }
    else if (stop >= n || start > stop)
    {
      err = 0x04;
      stop = Math.min(stop, n - 1);
    }
    log.append(String.format(" -> g%dv%d", g, v)).append(start <= stop ? " " + start + "-" + stop : " none");
    if (start > stop) return err;
    out.write(g);
    out.write(v);
    out.write(0x01);
    le16(out, start);
    le16(out, stop);
    long now = System.currentTimeMillis();
    for (int i = start; i <= stop; i += packed ? 8 : 1)
    {
      if (!packed)
      {
        out.writeBytes(encode(form, g, value(g, i), now));
        continue;
      }
      int bits = 0;
      for (int k = 0; k < 8 && i + k <= stop; k++)
        if (value(g, i + k) != 0) bits |= 1 << k;
      out.write(bits);
    }
    return err;
  }

  /** One object in the given layout; an integer out of range is clamped and flagged over-range (counters wrap). */
  static byte[] encode(String form, int g, double val, long time)
  {
    ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
    for (char c : form.toCharArray())
    {
      switch (c)
      {
        case 'B': b.put((byte) (val != 0 ? 0x81 : 0x01)); break;
        case 'F': b.put((byte) 0x01); break;
        case 'f': b.putFloat((float) val); break;
        case 'd': b.putDouble(val); break;
        case 'T': b.putShort((short) time).putInt((int) (time >>> 16)); break;
        default:
          long lim = c == '2' ? Short.MAX_VALUE : Integer.MAX_VALUE, r = Math.round(val);
          if ((g < 20 || g > 22) && (r > lim || r < -lim - 1))
          {
            r = r > 0 ? lim : -lim - 1;
            if (form.charAt(0) == 'F') b.put(0, (byte) 0x21);
          }
          if (c == '2') b.putShort((short) r);
          else b.putInt((int) r);
      }
    }
    return Arrays.copyOf(b.array(), b.position());
  }

  /** WRITE (g80v1) and DIRECT OPERATE (g12v1, g41v1-4): echoes each operated object with its status; returns IIN2 bits. */
  int objects(int fc, byte[] a, ByteArrayOutputStream out, StringBuilder log)
  {
    ByteBuffer bb = ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN);
    for (int p = 2; p < a.length; )
    {
      int h = p, g = a[p] & 0xFF, v = a[p + 1] & 0xFF, q = a[p + 2] & 0xFF, pre = q >> 4 & 7, start = 0, count;
      log.append(String.format(" g%dv%d q%02X", g, v, q));
      p += 3;
      switch (q & 0x0F)
      {
        case 0: start = a[p] & 0xFF; count = (a[p + 1] & 0xFF) - start + 1; p += 2; break;
        case 1: start = u16(a, p); count = u16(a, p + 2) - start + 1; p += 4; break;
        case 7: count = a[p] & 0xFF; p += 1; break;
        case 8: count = u16(a, p); p += 2; break;
        default: return 0x04;
      }
      if (pre > 2) return 0x04;
      int size = g == 12 && v == 1 ? 11 : g == 41 && v >= 1 && v <= 4 ? new int[] { 5, 3, 5, 9 }[v - 1] : 0;
      if (fc == 0x02 && g == 80 && v == 1 && pre == 0)
      {
        int err = 0;
        for (int k = 0; k < count; k++)
        {
          boolean bit = (a[p + k / 8] >> (k % 8) & 1) != 0;
          if (start + k == 7 && !bit) restart = false;
          else err = 0x04;
        }
        log.append(restart ? " -> device restart still set" : " -> device restart cleared");
        p += (count + 7) / 8;
        if (err != 0) return err;
        continue;
      }
      if (fc == 0x02 || size == 0)
      {
        log.append(" -> object unknown");
        return 0x02;
      }
      out.write(a, h, p - h);
      for (int k = 0; k < count; k++)
      {
        int i = pre == 0 ? start + k : pre == 1 ? a[p] & 0xFF : u16(a, p), o = p + pre, status = 4;
        if (g == 12 && i < bo.length)
        {
          int code = a[o] & 0xFF, op = code & 0x0F, tcc = code >> 6;
          if (op == 3 || op == 1 && tcc == 1) { bo[i] = true; status = 0; }
          else if (op == 4 || op == 1 && tcc == 2) { bo[i] = false; status = 0; }
          log.append(String.format(" [%d code 0x%02X", i, code));
        }
        else if (g == 41 && i < ao.length)
        {
          ao[i] = v == 1 ? bb.getInt(o) : v == 2 ? bb.getShort(o) : v == 3 ? bb.getFloat(o) : bb.getDouble(o);
          status = 0;
          log.append(" [" + i + " = " + ao[i]);
        }
        else log.append(" [" + i);
        log.append(" -> status ").append(status).append(']');
        out.write(a, p, pre + size - 1);
        out.write(status);
        p += pre + size;
      }
    }
    return 0;
  }
}
