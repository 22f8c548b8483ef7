/*
 * DNP3 network over TCP/IP. Each device opens its own socket to its remoteHost and remotePort when
 * it connects, so the network has no line of its own to open; remoteHost and remotePort here are
 * only where device discovery asks.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.process.BDnp3Processor;

import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3IpNetwork
  extends BDnp3Network
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property remoteHost = newProperty(0, "", null);
  public String getRemoteHost() { return getString(remoteHost); }
  public void setRemoteHost(String v) { setString(remoteHost, v, null); }

  public static final Property remotePort = newProperty(0, 20000, null);
  public int getRemotePort() { return getInt(remotePort); }
  public void setRemotePort(int v) { setInt(remotePort, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3IpNetwork.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Sends frame on a connection of its own and hands what comes back within timeout to a receiver
   * with no device, whose processor passes each answer to discovered.
   */
  protected String discover(byte[] frame, long timeout) throws Exception
  {
    try (Socket s = new Socket(getRemoteHost(), getRemotePort()))
    {
      Dnp3Receiver r = new Dnp3Receiver(this, null, s.getInputStream(), s.getOutputStream(), new BDnp3Processor(), null);
      s.getOutputStream().write(frame);
      s.setSoTimeout(50);
      byte[] buf = new byte[getMaxMessageSize()];
      for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end; )
      {
        try
        {
          int n = s.getInputStream().read(buf);
          if (n < 0) break;
          for (int i = 0; i < n; i++) r.checkByte(buf[i]);
        }
        catch (SocketTimeoutException e) {}
      }
    }
    return getRemoteHost() + ":" + getRemotePort();
  }
}
