// Stand-in for the host's platform service (Niagara-style station framework): facts about the machine.
package com.tridium.platform;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSystemPlatformService
  extends BComponent
  implements BIService
{
  /** This machine's id: the start of /etc/machine-id, else the host name. */
  public String getHostId()
  {
    try
    {
      String id = new String(Files.readAllBytes(Paths.get("/etc/machine-id"))).trim();
      if (id.length() >= 12) return "Host-" + id.substring(0, 12);
    }
    catch (Exception e) { }
    try { return "Host-" + InetAddress.getLocalHost().getHostName(); }
    catch (Exception e) { return "Host-localhost"; }
  }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() {}
  public void serviceStopped() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);
}
