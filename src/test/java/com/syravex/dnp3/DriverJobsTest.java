/*
 * Integration tests of the driver service; each test starts a fresh station and stops it
 * afterwards. The start callback lets a test add or remove components before the station runs,
 * which sets up the duplicate-driver, missing-service and licence cases. The checks then read
 * status, fault causes, thread pool limits and the licence file in the station home.
 */
package com.syravex.dnp3;

import static com.syravex.dnp3.StationFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.util.BDnp3License;
import com.tridium.platform.BSystemPlatformService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 4: the driver service, its network actions, its thread pool and its licence. */
class DriverJobsTest
{
  @AfterEach
  void stopAll() throws Exception { stop(); }

  /** Job 1: the one registered driver runs; a second faults; one added unregistered faults and still starts. */
  @Test
  void oneDriverServicePerStation() throws Exception
  {
    BDnp3Driver second = new BDnp3Driver();
    BDnp3IpNetwork net2 = new BDnp3IpNetwork();
    second.add("IpNetwork", net2);
    // The second driver and its network are added before start, so they start beside the
    // registered driver.
    start("drv1", st -> st.add("Dnp3Driver2", second));
    assertSame(driver, Sys.getService(BDnp3Driver.TYPE));
    assertTrue(driver.getStatus().isOk());
    assertEquals("", driver.getFaultCause());
    assertTrue(second.getStatus().isFault());
    assertEquals("Only one Dnp3Driver node per station", second.getFaultCause());
    assertTrue(net2.getStatus().isFault());
    // The network under the rejected driver carries the same fault cause as that driver.
    assertEquals("Only one Dnp3Driver node per station", net2.get("faultCause").toString());

    stop();
    // Removing the registered Dnp3Driver before start leaves the station without the service, so a
    // driver added later is never registered.
    start("drv1b", st -> st.remove("Dnp3Driver"));
    BDnp3Driver late = new BDnp3Driver();
    Sys.getStation().add("LateDriver", late);
    assertTrue(late.getStatus().isFault());
    assertEquals("Dnp3Driver not registered as a service", late.getFaultCause());
    assertTrue(late.isRunning());
    CountDownLatch ran = new CountDownLatch(1);
    // The latch shows that the unregistered driver's pool still runs enqueued work despite the
    // fault.
    late.enqueue(ran::countDown);
    assertTrue(ran.await(5, TimeUnit.SECONDS), "the unregistered driver's thread pool runs work");
  }

  /** Job 2: enableAllNetworks and disableAllNetworks reach every network at any depth under the driver. */
  @Test
  void enableAndDisableAllNetworks() throws Exception
  {
    start("drv2", null);
    BDnp3IpNetwork a = new BDnp3IpNetwork();
    driver.add("A", a);
    BComponent folder = new BComponent();
    driver.add("Folder", folder);
    BDnp3IpNetwork b = new BDnp3IpNetwork();
    // B sits one folder deeper, so both actions must reach nested networks too.
    folder.add("B", b);
    driver.disableAllNetworks();
    for (BDnp3Network n : List.of(a, b))
    {
      assertFalse(n.getEnabled());
      assertEquals(BStatus.disabled, n.getStatus());
    }
    driver.enableAllNetworks();
    for (BDnp3Network n : List.of(a, b))
    {
      assertTrue(n.getEnabled());
      assertNotEquals(BStatus.disabled, n.getStatus());
    }
  }

  /** Job 3: updateMaxThreads raises maxThreads to networks + 3 and never lowers it. */
  @Test
  void updateMaxThreadsRaisesOnly() throws Exception
  {
    start("drv3", null);
    for (int i = 0; i < 3; i++) driver.add("N" + i, new BDnp3IpNetwork());
    // Three networks plus three gives 6. Starting below that at 2 shows the raise, which is
    // awaited because the call is posted rather than run at once.
    driver.getThreadPool().setMaxThreads(2);
    driver.updateMaxThreads();
    await(() -> driver.getThreadPool().getMaxThreads() == 6, 5, "maxThreads 6");
    // At 10, above the 6 it would compute, the action must leave the limit alone.
    driver.getThreadPool().setMaxThreads(10);
    driver.doInvoke(BDnp3Driver.updateMaxThreads, null, null); // runs the action now, not posted
    assertEquals(10, driver.getThreadPool().getMaxThreads());
  }

  /** Job 4: the licence stays unlicensed in demo mode, keeps its product code and usage, and its expiry faults all. */
  @Test
  void licenceStaysInDemoModeAndExpires() throws Exception
  {
    BDnp3IpNetwork n1 = new BDnp3IpNetwork(), n2 = new BDnp3IpNetwork();
    start("drv4", st -> { driver.add("N1", n1); driver.add("N2", n2); });
    BDnp3License lic = driver.getLicense();
    String host = ((BSystemPlatformService)Sys.getService(BSystemPlatformService.TYPE)).getHostId();
    // The product code joins the host id, the product name and the licensed connection count,
    // upper-cased with each O turned into 0. With no licence the count is 0.
    assertEquals((host + ":csi3dnp3:0").toUpperCase().replace('O', '0'), lic.getProductCode());
    assertTrue(lic.getStatus().isFault());
    assertEquals("", lic.getLicenseKey());
    // Connections used counts the networks: 2 here, and 3 once N3 is added.
    assertEquals(2, lic.getConnectionsUsed());
    String demo = lic.getState();
    assertFalse(demo.isEmpty());

    driver.add("N3", new BDnp3IpNetwork());
    assertEquals(3, lic.updateUsage().getInt());
    assertEquals(3, lic.getConnectionsUsed());

    lic.setConnections(4);
    assertEquals((host + ":csi3dnp3:4").toUpperCase().replace('O', '0'), lic.getProductCode());
    assertEquals("Restart required", lic.getState());
    // The licence file must hold a line of the product code with nothing after the =, and no line
    // may ever carry a key.
    List<String> keys = Files.readAllLines(new File(home, "licenses/license.csi3dnp3").toPath());
    assertTrue(keys.contains(lic.getProductCode() + "="), keys.toString());
    assertTrue(keys.stream().allMatch(l -> l.endsWith("=")), "no key is ever made: " + keys);

    // After the thread pool's execute, the demo expiry must fault the driver and both networks,
    // with the licence state as fault cause.
    driver.getThreadPool().execute();
    await(() -> driver.getStatus().isFault() && n1.getStatus().isFault() && n2.getStatus().isFault(), 5,
      "driver and network faults on demo expiry");
    assertTrue(lic.getStatus().isFault());
    assertEquals("", lic.getLicenseKey());
    assertNotEquals(demo, lic.getState());
    assertEquals(lic.getState(), driver.getFaultCause());
    for (BDnp3Network n : List.of(n1, n2))
    {
      assertTrue(n.getStatus().isFault());
      assertEquals(lic.getState(), n.get("faultCause").toString());
    }
  }
}
