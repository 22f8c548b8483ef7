/*
 * Station example: does the host's part for csi3dnp3 and no more. It builds a station with the
 * services the module needs (a Dnp3Driver, and the stand-in's history and platform services; jobs
 * go under the station's Jobs folder), starts it, and then takes typed commands on standard input
 * as a Workbench user would act. Paths are slot paths, such as /Drivers/Dnp3Driver/ip.
 *
 *   java -cp "target/classes:target/lib/*" com.syravex.example.Station <station home folder>
 */
package com.syravex.example;

import com.syravex.dnp3.BDnp3Driver;
import com.syravex.dnp3.BDnp3Network;
import com.syravex.dnp3.ui.BDnp3DeviceManager;
import com.syravex.dnp3.ui.BDnp3PointManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.baja.collection.TableCursor;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.BFormat;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrState;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * Runs a line-based command loop over a live station; the only state kept between commands is the
 * learned map, and every path is resolved against Sys.getStation.
 */
public class Station
{
  /** The tab state of the manager that ran each component's last Discover. */
  static final java.util.Map<BComponent, MgrState> learned = new java.util.HashMap<>();

  /**
   * The services and the driver are added before startStation, so paths such as
   * /Drivers/Dnp3Driver resolve once the loop begins; the first argument, or "station" when none
   * is given, is the home folder.
   */
  public static void main(String[] args) throws Exception
  {
    BStation station = new BStation();
    BComponent services = new BComponent();
    station.add("Services", services);
    services.add("HistoryService", new BHistoryService());
    BComponent drivers = new BComponent();
    station.add("Drivers", drivers);
    drivers.add("Dnp3Driver", new BDnp3Driver());
    Sys.startStation(station, new File(args.length > 0 ? args[0] : "station"));
    System.out.println("station started; type help");

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // Reads until end of input or quit; blank lines and lines starting with # are skipped without
    // an echo, so a scripted input file can carry its own comments.
    for (String line; (line = in.readLine()) != null; )
    {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      if (line.equals("quit")) break;
      // A failing command, such as a bad path or too few words (ArrayIndexOutOfBoundsException),
      // prints its exception and the loop goes on with the next line.
      try { run(line.split("\\s+")); }
      catch (Exception e) { System.out.println("error: " + e); }
    }
    // The station is stopped before exit, and System.exit then ends the process even if pool
    // threads are still running.
    Sys.stopStation();
    System.exit(0);
  }

  /**
   * a[0] is the command word and the rest are its arguments, split on whitespace; any unknown
   * word, help included, prints the usage text.
   */
  static void run(String[] a) throws Exception
  {
    switch (a[0])
    {
      case "ls":
        // With no path it lists the root's children, and each line shows the status slot's value
        // when the child has one.
        for (BComponent c : comp(a.length > 1 ? a[1] : "/").getChildComponents())
          System.out.println("  " + c.getName() + "  " + c.getType() + status(c));
        break;
      case "show":
        BComponent c = comp(a[1]);
        for (Slot s : c.getSlots())
          System.out.println("  " + s.getName() + (s instanceof Action ? "()" : " = " + c.get((Property)s)));
        break;
      case "set":
        set(comp(a[1]), a[2], join(a, 3));
        break;
      case "invoke":
        BComponent t = comp(a[1]);
        Action act = t.getAction(a[2]);
        // Words from the fourth on are joined back with single spaces, so "invoke /p set 21.5"
        // passes a BStatusNumeric; with no fourth word the action gets null.
        BValue arg = a.length > 3 ? statusValue(join(a, 3)) : null;
        System.out.println("  -> " + t.invoke(act, arg));
        break;
      case "add":
        add(comp(a[1]), a[2], Sys.getType(a[3]));
        break;
      case "discover":
        // Runs the manager's Discover, waits up to 30000 ms for the learn roots, then prints the
        // job state, its log and the learn table.
        BAbstractManager m = manager(comp(a[1]));
        m.getController().doDiscover(null);
        m.getLearn().waitForRoots(30000);
        BJob job = m.getLearn().getJob();
        System.out.println("  job " + job.getJobState() + " " + String.join("; ", job.log().getItems()));
        System.out.println(m.getLearn().toText());
        // Saving the state here is what lets a later learn, which builds a fresh manager, see the
        // same roots.
        learned.put(comp(a[1]), m.saveState());
        break;
      case "learn":
        // A new manager on the component, as a reopened tab, gets the learn back from its state.
        BAbstractManager lm = manager(comp(a[1]));
        lm.restoreState(learned.get(comp(a[1])));
        // a[2] indexes the discovered roots and a[3], 0 by default, is passed to doAdd as the type
        // index.
        BComponent made = lm.getController().doAdd(lm.getLearn().getRoots()[Integer.parseInt(a[2])],
          a.length > 3 ? Integer.parseInt(a[3]) : 0, null);
        System.out.println("  added " + made.toPathString() + " " + made.getType());
        break;
      case "open":
        BAbstractManager om = manager(comp(a[1]));
        BMgrTable table = om.getModel().getTable();
        int row = Integer.parseInt(a[2]), col = 0;
        while (!table.columnIndexToMgrColumn(col).getDisplayName().equals("Shortcuts")) col++;
        // The click x is the cell's left edge plus 4, plus 20 per icon index, plus 10: icon 1 in a
        // cell starting at 300 gives 300 + 4 + 20 + 10 = 334.
        double x = table.getCellBounds(row, col).x + 4 + 20 * Integer.parseInt(a[3]) + 10;
        om.getController().cellDoubleClicked(table, new BMouseEvent(x, 8), row, col);
        // Prints the ord that the manager's shell last received as a hyperlink, which is where the
        // double-click led.
        System.out.println("  hyperlink " + om.getWbShell().getLastHyperlink().getOrd());
        break;
      case "table":
        System.out.println(manager(comp(a[1])).getModel().toText());
        break;
      case "history":
        history(a[1]);
        break;
      case "wait":
        // The argument order is path, property, seconds, then the expected text, which may contain
        // spaces, as in "wait /p out 10 21.5 {ok}".
        waitFor(comp(a[1]), a[2], join(a, 4), Integer.parseInt(a[3]));
        break;
      case "sleep":
        // Seconds may be fractional: 0.25 sleeps 250 ms.
        Thread.sleep((long)(Double.parseDouble(a[1]) * 1000));
        break;
      default:
        System.out.println("commands: ls [path] | show path | set path prop value | invoke path action [arg]"
          + " | add parent name module:Type | discover path | learn path index [typeIndex] | table path"
          + " | open path row icon | history name | wait path prop seconds value | sleep seconds | quit");
    }
  }

  /**
   * The cast throws ClassCastException when the path names a value that is not a component.
   */
  static BComponent comp(String path)
  {
    return (BComponent)BOrd.make("slot:" + path).get(Sys.getStation());
  }

  static String status(BComponent c)
  {
    Property p = c.getProperty("status");
    return p == null ? "" : "  {" + c.get(p) + "}";
  }

  /**
   * Joins the words from index from to the end with single spaces; when from equals a.length the
   * result is an empty string.
   */
  static String join(String[] a, int from)
  {
    return String.join(" ", java.util.Arrays.copyOfRange(a, from, a.length));
  }

  /**
   * A read-only property, such as a proxy ext's pollTime, is refused with a message; any other
   * property gets a value parsed into the kind of its current value.
   */
  static void set(BComponent c, String prop, String text)
  {
    Property p = c.getProperty(prop);
    if ((c.getFlags(p) & Flags.READONLY) != 0) System.out.println("  " + prop + " is read-only");
    else c.set(p, parse(c.get(p), text));
  }

  /** A value of the same kind as the current one, parsed from its text. */
  static BValue parse(BValue current, String text)
  {
    if (current instanceof BBoolean) return BBoolean.make(Boolean.parseBoolean(text));
    if (current instanceof BInteger) return BInteger.make(Integer.parseInt(text));
    if (current instanceof BDouble) return BDouble.make(Double.parseDouble(text));
    if (current instanceof BFormat) return BFormat.make(text);
    // Relative-time text is read as seconds: 2.5 becomes 2500 ms.
    if (current instanceof BRelTime) return BRelTime.make((long)(Double.parseDouble(text) * 1000));
    if (current instanceof BEnum)
    {
      BEnum e = (BEnum)current;
      // All digits selects by ordinal and any other text selects by tag name, both in the current
      // value's range, so "1" picks ordinal 1.
      return text.matches("\\d+") ? e.getRange().get(Integer.parseInt(text)) : e.getRange().get(text);
    }
    // Any kind not matched above is set as a BString.
    return BString.make(text);
  }

  /** Under a network the Device Manager makes the new component, under points the Point Manager. */
  static void add(BComponent parent, String name, Type type) throws Exception
  {
    BAbstractManager m = manager(parent);
    // Under a network or a points folder the manager's model builds the instance; anywhere else
    // the type's plain instance is used.
    BComponent kid = m != null ? m.getModel().newInstance(MgrTypeInfo.make(type)) : (BComponent)type.getInstance();
    parent.add(name, kid);
    System.out.println("  added " + kid.toPathString());
  }

  static BAbstractManager manager(BComponent c)
  {
    // A BDnp3Network gets a Device Manager, and a child named points or any Dnp3PointFolder gets a
    // Point Manager; every other component gets null.
    if (c instanceof BDnp3Network) return new BDnp3DeviceManager().make(c);
    if (c.getName().equals("points") || c.getType().getTypeName().equals("Dnp3PointFolder"))
      return new BDnp3PointManager().make(c);
    return null;
  }

  /** The argument of a point's set action: a boolean, a number or a text, with status ok. */
  static BValue statusValue(String text)
  {
    // Only the exact lowercase true and false become booleans; text that parses as a double, such
    // as 21.5 or 1e3, becomes numeric, and anything else becomes a status string.
    if (text.equals("true") || text.equals("false")) return new BStatusBoolean(Boolean.parseBoolean(text));
    try { return new BStatusNumeric(Double.parseDouble(text)); }
    catch (NumberFormatException e) { return new BStatusString(text); }
  }

  static void history(String name)
  {
    BHistoryService hs = (BHistoryService)Sys.getService(BHistoryService.TYPE);
    HistorySpaceConnection db = hs.getDatabase().getConnection(null);
    // The history id pairs the station's name with the given name, looked up through the
    // HistoryService that main added.
    BIHistory h = db.getHistory(BHistoryId.make(Sys.getStation().getStationName(), name));
    if (h == null) { System.out.println("  no history " + name); return; }
    // Null bounds ask for the whole time range, and each record prints its timestamp, value and
    // status.
    TableCursor<BHistoryRecord> cur = db.timeQuery(h, null, null).cursor();
    while (cur.next())
      System.out.println("  " + cur.get().getTimestamp() + "  " + cur.get().get("value") + "  " + cur.get().get("status"));
  }

  static void waitFor(BComponent c, String prop, String value, int seconds) throws Exception
  {
    // seconds * 1000L keeps the arithmetic in long, so a large seconds count does not overflow
    // int.
    long end = System.currentTimeMillis() + seconds * 1000L;
    // Checks every 100 ms, comparing the property's text form with value, and stops on a match or
    // at the deadline; the final value prints either way, so a timeout shows as a mismatching line
    // rather than as an error.
    while (!String.valueOf(c.get(prop)).equals(value) && System.currentTimeMillis() < end)
      Thread.sleep(100);
    System.out.println("  " + prop + " = " + c.get(prop));
  }
}
