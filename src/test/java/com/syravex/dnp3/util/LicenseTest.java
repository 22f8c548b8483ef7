package com.syravex.dnp3.util;

import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3Driver;
import com.syravex.dnp3.BDnp3IpNetwork;
import com.tridium.platform.BSystemPlatformService;

import java.io.File;
import java.nio.file.Files;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence stays unlicensed: whatever the key file holds, no key is made and the check never passes. */
class LicenseTest
{
  @TempDir File home;
  File keys;
  BDnp3License lic;

  @AfterEach
  void stop() { Sys.stopStation(); }

  /** Starts a driver over two networks (one in a folder) with the key file holding text, if any. */
  void start(String text) throws Exception
  {
    keys = new File(home, "licenses/license.csi3dnp3");
    if (text != null)
    {
      keys.getParentFile().mkdirs();
      Files.writeString(keys.toPath(), text);
    }
    BStation st = new BStation();
    BDnp3Driver drv = new BDnp3Driver();
    drv.getLicense().setConnections(2);            // as many as networks: only the key keeps it unlicensed
    st.add("Dnp3Driver", drv);
    BComponent folder = new BComponent();
    drv.add("folder", folder);
    for (BComponent parent : new BComponent[] { drv, folder })
    {
      BDnp3IpNetwork net = new BDnp3IpNetwork();
      net.setEnabled(false);
      parent.add("net", net);
    }
    Sys.startStation(st, home);
    lic = drv.getLicense();
  }

  static String code(int connections)
  {
    return (new BSystemPlatformService().getHostId() + ":csi3dnp3:" + connections).toUpperCase().replace('O', '0');
  }

  @Test
  void keyFileEntriesAreLoadedButNeverLicense() throws Exception
  {
    String key = "ABCD-EFGH-IJKL-MNOP-QRST", file = code(2) + "=" + key + "\nZZ=1";
    start(file);
    assertEquals(key, lic.getLicenseKey());
    assertTrue(lic.getStatus().isFault());
    assertEquals(file, Files.readString(keys.toPath()));
  }
}
