/*
 * Base of the DNP3 networks under BDnp3Driver. It holds what its devices share: the master
 * address, the message queue that runs their messages, the poll scheduler of their proxy exts and
 * the tuning policies. The ping monitor's postPing connects it while disconnected and pings it while
 * connected, and a status change connects or disconnects it. Runnables, such as the queue and the
 * receivers, run on the driver's thread pool. performDiscover asks the line which outstations
 * answer a Request Link Status to the self address; the processor hands each answer from an unknown
 * address to discovered.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.message.NetworkConnectMessage;
import com.syravex.dnp3.message.NetworkDisconnectMessage;
import com.syravex.dnp3.message.NetworkPingMessage;
import com.syravex.dnp3.util.BDnp3MessageQueue;
import com.syravex.dnp3.util.BDnp3PollScheduler;
import com.syravex.dnp3.util.BDnp3State;
import com.syravex.dnp3.util.BDnp3TuningPolicyMap;
import com.syravex.dnp3.util.Crc;
import com.syravex.dnp3.util.Message;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/**
 * The line itself is the subclass's: performConnect, performDisconnect and performPing act on it,
 * and discover sends a frame on it and waits for the answers. By default there is no line to open.
 */
public abstract class BDnp3Network
  extends BDeviceNetwork
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property masterAddress = newProperty(0, 1, null);
  public int getMasterAddress() { return getInt(masterAddress); }
  public void setMasterAddress(int v) { setInt(masterAddress, v, null); }

  /** Size of the receivers' read buffer. */
  public static final Property maxMessageSize = newProperty(0, 2048, null);
  public int getMaxMessageSize() { return getInt(maxMessageSize); }
  public void setMaxMessageSize(int v) { setInt(maxMessageSize, v, null); }

  /** How long discovery waits for Link Status answers. */
  public static final Property pingTimeout = newProperty(0, BRelTime.makeSeconds(2), null);
  public BRelTime getPingTimeout() { return (BRelTime)get(pingTimeout); }
  public void setPingTimeout(BRelTime v) { set(pingTimeout, v, null); }

  public static final Property state = newProperty(67, BDnp3State.disconnected, null);
  public BDnp3State getState() { return (BDnp3State)get(state); }
  public void setState(BDnp3State v) { set(state, v, null); }

  public static final Property debug = newProperty(0, false, null);
  public boolean getDebug() { return getBoolean(debug); }
  public void setDebug(boolean v) { setBoolean(debug, v, null); }

  public static final Property messageQueue = newProperty(0, new BDnp3MessageQueue(), null);
  public BDnp3MessageQueue getMessageQueue() { return (BDnp3MessageQueue)get(messageQueue); }

  public static final Property pollScheduler = newProperty(0, new BDnp3PollScheduler(), null);
  public BDnp3PollScheduler getPollScheduler() { return (BDnp3PollScheduler)get(pollScheduler); }

  public static final Property tuningPolicies = newProperty(0, new BDnp3TuningPolicyMap(), null);
  public BDnp3TuningPolicyMap getTuningPolicies() { return (BDnp3TuningPolicyMap)get(tuningPolicies); }

  /** Submits a device discovery job and returns its ord. */
  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);
  public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3Network.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BOrd doSubmitDiscoveryJob(Context cx)
  {
    return new BDnp3NetworkDiscoveryJob(this).submit(cx);
  }

  public Type getDeviceType() { return BDnp3Device.TYPE; }
  public Type getDeviceFolderType() { return BDnp3DeviceFolder.TYPE; }

  /**
   * Connects while disconnected and pings while connected.
   */
  public IFuture postPing()
  {
    if (getState().isDisconnected()) enqueue(new NetworkConnectMessage(this));
    else if (getState().isConnected()) enqueue(new NetworkPingMessage(this));
    return null;
  }

  @Override
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p != status || !isRunning()) return;
    if (!isDown() && !isDisabled() && !isFault())
    {
      if (getState().isDisengaged()) enqueue(new NetworkConnectMessage(this));
    }
    else if (getState().isEngaged())
      enqueue(new NetworkDisconnectMessage(this));
  }

  /**
   * Runs r on the thread pool of the driver above this network.
   */
  public void enqueue(Runnable r)
  {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDnp3Driver)
      {
        ((BDnp3Driver)c).enqueue(r);
        return;
      }
  }

  public void enqueue(Message msg)
  {
    getMessageQueue().enqueue(msg);
  }

  /**
   * Returns whether the line opened.
   */
  public boolean performConnect() throws Exception { return true; }
  public void performDisconnect() throws Exception {}
  public void performPing() throws Exception {}

  public void hardReconnect() throws Exception
  {
    performDisconnect();
    performConnect();
  }

  /**
   * Sends frame on the line, waits timeout ms for the answers and returns where it asked.
   */
  protected abstract String discover(byte[] frame, long timeout) throws Exception;

  /**
   * Sends a Request Link Status from the master address to the self address 0xFFFC and adds a
   * result for each outstation that answers within pingTimeout and has no device here yet.
   */
  public void performDiscover(BDnp3NetworkDiscoveryJob job) throws Exception
  {
    int m = getMasterAddress();
    byte[] frame = Crc.addCrcData(new byte[] { 0x05, 0x64, 0x05, (byte)0xC9, (byte)0xFC, (byte)0xFF, (byte)m, (byte)(m >> 8) });
    Set<Integer> got = new ConcurrentSkipListSet<Integer>();
    String where;
    found = got;
    try { where = discover(frame, getPingTimeout().getMillis()); }
    finally { found = null; }

    BDevice[] devs = getDevices();
    for (int a : got)
    {
      boolean known = false;
      for (int i = 0; i < devs.length; i++)
        known |= devs[i] instanceof BDnp3Device && ((BDnp3Device)devs[i]).getAddress() == a;
      if (known) continue;
      BDnp3NetworkDiscoveryResult res = new BDnp3NetworkDiscoveryResult();
      res.setAddress(a);
      res.setDescription("Link Status from " + a + " at " + where);
      job.addResult("Outstation_" + a, res);
    }
  }

  /**
   * A frame from source src that no device under this network takes; while a discovery runs, a
   * Link Status (control 0x0B) counts as an answer.
   */
  public void discovered(int src, byte cntrl)
  {
    Set<Integer> f = found;
    if (f != null && (cntrl & 0x4F) == 0x0B) f.add(src);
  }

  private volatile Set<Integer> found;
}
