/*
 * Drives the Device Manager and the Point Manager from a DNP3 IP network down to one device's
 * points. They run against one outstation process and a station named workbench, both started once
 * for the class. The single test discovers and adds the device, checks columns, shortcuts and
 * actions, and checks that a manager reopened from saved state shows the same learn roots. The
 * outstation must be running before the test, because both the network and the added device are
 * pointed at its port.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.StationFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.ui.BDnp3DeviceManager;
import com.syravex.dnp3.ui.BDnp3PointManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrTypeInfo;
import javax.baja.ui.event.BMouseEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 20: the Device Manager and the Point Manager, through the headless Workbench stand-in. */
class WorkbenchJobsTest
{
  /**
   * Shared by the whole class, and its port is read by the network and by the added device.
   */
  static Os os;

  @BeforeAll
  static void startStation() throws Exception
  {
    // The outstation is created before the station so that its listening port is known. The tables
    // these arguments set are what the point learn lists later; the root at index 5 is expected to
    // be Ao_0.
    os = new Os("--bi", "1,0", "--bo", "0", "--ao", "3");
    start("workbench", null);
  }

  @AfterAll
  static void stopAll() throws Exception { stop(); }

  /**
   * Collects the display names in column order, so an assertion on the list also checks that
   * order.
   */
  static List<String> names(MgrColumn[] cols)
  {
    List<String> l = new ArrayList<>();
    for (MgrColumn c : cols) l.add(c.getDisplayName());
    return l;
  }

  /**
   * Device Manager: columns, Discover, the learn's type, tab state restored in a reopened tab, Add at the outstation's
   * address, the Shortcuts icons and hyperlink. Point Manager: columns, New gives a DNP3 proxy ext and Force Update, Clear
   * Fallback only on writables, the learn offers a writable type for an analog output, and tab state is restored.
   */
  @Test
  void deviceAndPointManagers() throws Exception
  {
    // A one-second ping lets the network report connected inside the 10-second wait below; polls
    // come every 60 seconds.
    BDnp3IpNetwork net = ipNetwork(1, 60);
    net.setRemoteHost("localhost");
    net.setRemotePort(os.port);
    driver.add("Ip20", net);
    await(() -> net.getState().isConnected(), 10, "network connected");

    BAbstractManager m = new BDnp3DeviceManager().make(net);
    assertEquals(List.of("Name", "address", "Type", "status", "enabled", "state", "health", "Shortcuts", "faultCause"),
      names(m.getModel().getColumns()));
    m.getController().doDiscover(null);
    // Waits up to 15 s for the learn. Exactly one root is expected, the single outstation on this
    // port.
    Object[] roots = m.getLearn().waitForRoots(15000);
    assertEquals(1, roots.length);
    assertEquals("csi3dnp3:Dnp3Device", m.getLearn().toTypes(roots[0])[0].toString());

    BAbstractManager reopened = new BDnp3DeviceManager().make(net);
    // A new manager on the same network takes the first one's saved state. Its learn roots must
    // equal the originals without a second discovery, and the add below uses those restored roots.
    reopened.restoreState(m.saveState());
    assertArrayEquals(roots, reopened.getLearn().getRoots());
    // The added device's address, 10, comes from the discovered outstation, and the device is
    // placed directly under the network.
    BDnp3Device dev = (BDnp3Device)reopened.getController().doAdd(reopened.getLearn().getRoots()[0], 0, null);
    assertEquals(10, dev.getAddress());
    assertSame(net, dev.getParent());

    BMgrTable t = m.getModel().getTable();
    int col = names(m.getModel().getColumns()).indexOf("Shortcuts");
    // The click lands 34 pixels into the Shortcuts cell of row 0, past the first icon. The next
    // assertion expects it to hyperlink to the added device's points folder.
    m.getController().cellDoubleClicked(t, new BMouseEvent(t.getCellBounds(0, col).x + 4 + 20 + 10, 8), 0, col);
    assertEquals(dev.getPoints().getNavOrd().toString(), m.getWbShell().getLastHyperlink().getOrd().toString());
    assertEquals("module://icons/x16/views/propertySheet.png object.png", m.getModel().getColumns()[col].toText(dev));

    // The learned device has no remote host or port yet, so both are set before waiting up to 15 s
    // for the device, its status and the network to be connected.
    dev.setRemoteHost("localhost");
    dev.setRemotePort(os.port);
    connected(dev);
    BAbstractManager pm = new BDnp3PointManager().make(dev.getPoints());
    BComponent w = pm.getModel().newInstance(MgrTypeInfo.make(BNumericWritable.TYPE));
    BComponent p = pm.getModel().newInstance(MgrTypeInfo.make(BNumericPoint.TYPE));
    assertTrue(w.get("proxyExt") instanceof BDnp3ProxyExt);
    // Action names store spaces as $20. A writable gets both Force Update and Clear Fallback; a
    // plain numeric point gets only Force Update.
    assertTrue(w.getAction("Force$20Update") != null && w.getAction("Clear$20Fallback") != null);
    assertNotNull(p.getAction("Force$20Update"));
    assertNull(p.getAction("Clear$20Fallback"));
    pm.getController().doDiscover(null);
    // The point learn can take up to 20 s. For an analog output, its types list the plain numeric
    // point first and then the writable.
    Object ao = pm.getLearn().waitForRoots(20000)[5];
    assertEquals("Ao_0", ((BComponent)ao).getName());
    assertEquals("[control:NumericPoint, control:NumericWritable]", Arrays.toString(pm.getLearn().toTypes(ao)));
    assertEquals(List.of("Name", "Type", "Value", "Shortcuts", "faultCause", "enabled", "facets", "deviceFacets", "conversion",
      "tuningPolicyName", "address", "objectType", "Path", "readValue", "writeValue", "pollTime", "writeTime"),
      names(pm.getModel().getColumns()));
    BAbstractManager pmReopened = new BDnp3PointManager().make(dev.getPoints());
    pmReopened.restoreState(pm.saveState());
    assertArrayEquals(pm.getLearn().getRoots(), pmReopened.getLearn().getRoots());
  }
}
