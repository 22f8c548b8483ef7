package com.syravex.dnp3;

import static com.syravex.dnp3.StationFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.ui.BDnp3DeviceManager;
import com.syravex.dnp3.ui.BDnp3PointManager;

import java.util.ArrayList;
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
  static Os os;

  @BeforeAll
  static void startStation() throws Exception
  {
    os = new Os("--bi", "1,0", "--bo", "0", "--ao", "3");
    start("workbench", null);
  }

  @AfterAll
  static void stopAll() throws Exception { stop(); }

  static List<String> names(MgrColumn[] cols)
  {
    List<String> l = new ArrayList<>();
    for (MgrColumn c : cols) l.add(c.getDisplayName());
    return l;
  }

  /** Discover and Add on a network make a device at the outstation's address; its table, tab state and Shortcuts. */
  @Test
  void deviceManager() throws Exception
  {
    BDnp3IpNetwork net = ipNetwork(1, 60);
    net.setRemoteHost("localhost");
    net.setRemotePort(os.port);
    driver.add("Ip20", net);
    await(() -> net.getState().isConnected(), 10, "network connected");

    BAbstractManager m = new BDnp3DeviceManager().make(net);
    assertEquals(List.of("Name", "address", "Type", "status", "enabled", "state", "health", "Shortcuts", "faultCause"),
      names(m.getModel().getColumns()));
    m.getController().doDiscover(null);
    Object[] roots = m.getLearn().waitForRoots(15000);
    assertEquals(1, roots.length);
    assertEquals("csi3dnp3:Dnp3Device", m.getLearn().toTypes(roots[0])[0].toString());

    BAbstractManager reopened = new BDnp3DeviceManager().make(net);
    reopened.restoreState(m.saveState());
    assertArrayEquals(roots, reopened.getLearn().getRoots());
    BDnp3Device dev = (BDnp3Device)reopened.getController().doAdd(reopened.getLearn().getRoots()[0], 0, null);
    assertEquals(10, dev.getAddress());
    assertSame(net, dev.getParent());

    BMgrTable t = m.getModel().getTable();
    int col = names(m.getModel().getColumns()).indexOf("Shortcuts");
    m.getController().cellDoubleClicked(t, new BMouseEvent(t.getCellBounds(0, col).x + 4 + 20 + 10, 8), 0, col);
    assertEquals(dev.getPoints().getNavOrd().toString(), m.getWbShell().getLastHyperlink().getOrd().toString());
  }

  /** New points get a DNP3 proxy ext and Force Update, writables Clear Fallback too; Discover and Add make typed points. */
  @Test
  void pointManager() throws Exception
  {
    BDnp3IpNetwork net = ipNetwork(1, 1);
    driver.add("Ip20p", net);
    BDnp3Device dev = device(net, "Os20", os);
    connected(dev);

    BAbstractManager m = new BDnp3PointManager().make(dev.getPoints());
    BComponent w = m.getModel().newInstance(MgrTypeInfo.make(BNumericWritable.TYPE));
    BComponent p = m.getModel().newInstance(MgrTypeInfo.make(BNumericPoint.TYPE));
    assertTrue(w.get("proxyExt") instanceof BDnp3ProxyExt);
    assertNotNull(w.getAction("Force$20Update"));
    assertNotNull(w.getAction("Clear$20Fallback"));
    assertNotNull(p.getAction("Force$20Update"));
    assertNull(p.getAction("Clear$20Fallback"));

    m.getController().doDiscover(null);
    Object[] roots = m.getLearn().waitForRoots(20000);
    List<String> found = new ArrayList<>();
    for (Object r : roots) found.add(((BComponent)r).getName());
    assertEquals(List.of("Bi_0", "Bi_1", "Bo_0", "Ai_0", "Ai_1", "Ao_0", "Counter_0", "Counter_1"), found);

    BAbstractManager reopened = new BDnp3PointManager().make(dev.getPoints());
    reopened.restoreState(m.saveState());
    Object ao = reopened.getLearn().getRoots()[5];
    MgrTypeInfo[] types = reopened.getLearn().toTypes(ao);
    int writable = 0;
    while (!types[writable].toString().equals("control:NumericWritable")) writable++;
    BComponent pt = reopened.getController().doAdd(ao, writable, null);
    BDnp3ProxyExt ext = (BDnp3ProxyExt)pt.get("proxyExt");
    assertEquals(6, ext.getObjectType().getOrdinal());
    assertEquals(0, ext.getAddress());
    assertTrue(pt.getAction("Clear$20Fallback") != null && pt.getAction("Force$20Update") != null);
    await(() -> num((BNumericWritable)pt) == 3, 10, "the added analog output read");
  }
}
