package com.syravex.dnp3;

import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.ui.BDnp3PointManager;
import com.syravex.dnp3.util.Enums;
import com.syravex.outstation.Outstation;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.collection.TableCursor;
import javax.baja.control.BControlPoint;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrTypeInfo;

/** Starts and stops a station (host stand-in), outstation stand-in processes and socat bridges for the job tests. */
final class StationFixture
{
  static BDnp3Driver driver;
  static File home;
  static final List<Process> PROCS = new CopyOnWriteArrayList<>();

  /** A station named name with a history service and a Dnp3Driver; more may be added by build before the start. */
  static BStation start(String name, Consumer<BStation> build) throws Exception
  {
    Logger.getLogger("").setLevel(Level.WARNING);
    BStation st = new BStation();
    st.setStationName(name);
    st.add("HistoryService", new BHistoryService());
    st.add("Dnp3Driver", driver = new BDnp3Driver());
    if (build != null) build.accept(st);
    home = Files.createTempDirectory("jobs-" + name).toFile();
    Sys.startStation(st, home);
    return st;
  }

  /** Ends the receivers, the station, every process started here, and removes the station home. */
  static void stop() throws Exception
  {
    BStation st = Sys.getStation();
    if (st != null)
      for (BDnp3Device d : all(st, BDnp3Device.class)) if (d.receiver != null) d.receiver.shutdown();
    Sys.stopStation();
    for (Process p : PROCS) p.destroy();          // socat removes its pty link on a plain kill
    for (Process p : PROCS) if (!p.waitFor(5, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
    PROCS.clear();
    if (home != null) try (var w = Files.walk(home.toPath())) { w.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete); }
  }

  static <T> List<T> all(BComponent c, Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    if (cls.isInstance(c)) l.add(cls.cast(c));
    for (BComponent k : c.getChildComponents()) l.addAll(all(k, cls));
    return l;
  }

  /** A new IP network (master 1) with the given ping frequency and poll rate in seconds; add it under the driver. */
  static BDnp3IpNetwork ipNetwork(int pingS, int pollS)
  {
    BDnp3IpNetwork n = new BDnp3IpNetwork();
    rates(n, pingS, pollS);
    return n;
  }

  static void rates(BDnp3Network n, int pingS, int pollS)
  {
    n.getMonitor().set("pingFrequency", BRelTime.makeSeconds(pingS));
    n.getPollScheduler().set("pollRate", BRelTime.makeSeconds(pollS));
  }

  /** A device for outstation 10 at os's port, added to net. */
  static RecDevice device(BDnp3Network net, String name, Os os)
  {
    RecDevice d = new RecDevice();
    d.setAddress(10);
    d.setRemoteHost("localhost");
    d.setRemotePort(os.port);
    net.add(name, d);
    return d;
  }

  /** A device that records each state it enters, with its restartTime in ms. */
  static final class RecDevice extends BDnp3Device
  {
    final List<String> states = new CopyOnWriteArrayList<>();

    public void changed(Property p, Context cx)
    {
      super.changed(p, cx);
      if (p == state) states.add(getState() + " " + getRestartTime().getMillis());
    }
  }

  /** A point of type made by the Point Manager's New, its DNP3 proxy ext on object type (Enums.TYPE ordinal) at index addr, added to dev's points. */
  static <T extends BControlPoint> T point(BDnp3Device dev, String name, Type type, int objType, int addr) throws Exception
  {
    return point(dev, name, type, objType, addr, 1);
  }

  /** The same with the analog data type (Enums.AI_DATA_TYPE ordinal), set before the point starts polling. */
  @SuppressWarnings("unchecked")
  static <T extends BControlPoint> T point(BDnp3Device dev, String name, Type type, int objType, int addr, int aiType) throws Exception
  {
    T pt = (T)new BDnp3PointManager().make(dev.getPoints()).getModel().newInstance(MgrTypeInfo.make(type));
    BDnp3ProxyExt ext = ext(pt);
    if (aiType != 1) ext.setDataType(BDynamicEnum.make(aiType, Enums.AI_DATA_TYPE));
    ext.setObjectType(BDynamicEnum.make(objType, Enums.TYPE));
    ext.setAddress(addr);
    dev.getPoints().add(name, pt);
    return pt;
  }

  static BDnp3ProxyExt ext(BControlPoint pt) { return (BDnp3ProxyExt)pt.getProxyExt(); }

  static double num(BControlPoint pt) { return ((BStatusNumeric)pt.get("out")).getValue(); }

  static boolean bool(BControlPoint pt) { return ((BStatusBoolean)pt.get("out")).getValue(); }

  static void await(BooleanSupplier c, double seconds, String what) { await(c, seconds, () -> what); }

  /** Waits up to seconds for c; a failure tells what (computed then). */
  static void await(BooleanSupplier c, double seconds, Supplier<String> what)
  {
    long end = System.nanoTime() + (long)(seconds * 1e9);
    while (!c.getAsBoolean())
    {
      if (System.nanoTime() > end) fail("no " + what.get() + " within " + seconds + " s");
      sleep(20);
    }
  }

  static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); } }

  /** Waits until d and its network are connected and d's status is ok. */
  static void connected(BDnp3Device d)
  {
    BDnp3Network n = d.getDnp3Network();
    await(() -> d.getState().isConnected() && d.getStatus().isOk() && n.getState().isConnected(), 15, () -> d.getName() + " connected ("
      + d.getState() + " " + d.getStatus() + " " + d.getHealth().getLastFailCause() + ", network " + n.getState() + ")");
  }

  /** Values of the history named name in the running station, in time order (empty when it does not exist). */
  static List<String> history(String name)
  {
    HistorySpaceConnection c = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null);
    BHistoryId id = BHistoryId.make(Sys.getStation().getStationName(), name);
    List<String> v = new ArrayList<>();
    if (!c.exists(id)) return v;
    TableCursor<BHistoryRecord> cur = c.timeQuery(c.getHistory(id), null, null).cursor();
    while (cur.next()) v.add(cur.get().get("value").toString());
    return v;
  }

  /** A bridge from a pty under /dev to port; returns the pty's path. */
  static String socat(int port) throws Exception
  {
    String link = "/dev/ttyDNP" + ProcessHandle.current().pid();
    PROCS.add(new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", "tcp:localhost:" + port)
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
    await(() -> new File(link).exists(), 10, "socat pty " + link);
    return link;
  }

  /** The outstation stand-in as a separate process; its standard output lines are kept. */
  static final class Os
  {
    final Process p;
    final int port;
    final List<String> lines = new CopyOnWriteArrayList<>();
    final PrintWriter in;

    Os(String... args) throws Exception
    {
      List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        Path.of(Outstation.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
        Outstation.class.getName(), "--port", "0"));
      cmd.addAll(List.of(args));
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      PROCS.add(p);
      BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
      Thread t = new Thread(() -> {
        try { for (String l; (l = r.readLine()) != null; ) lines.add(l); }
        catch (Exception e) { }
      });
      t.setDaemon(true);
      t.start();
      await(() -> !lines.isEmpty(), 15, "outstation start");
      String first = lines.get(0);
      assertTrue(first.contains("listening on 127.0.0.1:"), first);
      port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
      in = new PrintWriter(p.getOutputStream(), true);
    }

    long count(String s) { return lines.stream().filter(l -> l.contains(s)).count(); }

    /** Sets an input or output in the outstation's tables and waits for its echo. */
    void set(String table, int i, Object v)
    {
      String echo = table + "[" + i + "] = " + v;
      long n = count(echo);
      in.println("set " + table + " " + i + " " + v);
      await(() -> count(echo) > n, 5, echo);
    }

    /** The line of the outstation's print that starts with prefix (bi, bo, ai, ao, counter, events). */
    String table(String prefix)
    {
      int n = lines.size();
      in.println("print");
      await(() -> lines.stream().skip(n).anyMatch(l -> l.startsWith(prefix + ":")), 5, "print " + prefix);
      return lines.stream().skip(n).filter(l -> l.startsWith(prefix + ":")).findFirst().get();
    }

    /** Waits until a line containing s has come count(s) times more than before. */
    void awaitLine(String s, long before) { await(() -> count(s) > before, 10, "outstation line '" + s + "'"); }

    void kill() throws Exception { p.destroyForcibly(); p.waitFor(); }
  }
}
