/*
 * Proxy extension that ties a control point to one DNP3 object: its index (address) and object
 * type. Subscribed exts are polled by the network's poll scheduler; a poll queues a PointPollMessage
 * on the device, whose performPoll hands the ext to the device's batch poll, and the decoders set
 * the read value, dataType, status flags and event log from the answer. A write queues a
 * PointWriteMessage, whose performWrite sends a DIRECT OPERATE for a binary output (g12v1 control
 * relay output block) or an analog output (g41) through the device's receiver.
 */
package com.syravex.dnp3.point;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.history.BDnp3HistoryExt;
import com.syravex.dnp3.message.PointPollMessage;
import com.syravex.dnp3.message.PointWriteMessage;
import com.syravex.dnp3.objects.ObjectSize;
import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.BIDnp3Pollable;
import com.syravex.dnp3.util.ByteUtils;
import com.syravex.dnp3.util.Crc;
import com.syravex.dnp3.util.Enums;
import com.syravex.dnp3.util.MessageException;

import java.util.logging.Logger;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * objectType ordinals follow Enums.TYPE (1 BinaryInput ... 8 FrozenCounter); dataType follows
 * Enums.BI_DATA_TYPE or AI_DATA_TYPE once a read has set it.
 */
public class BDnp3ProxyExt
  extends BProxyExt
  implements BIDnp3Pollable, Comparable<BDnp3ProxyExt>
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  /** DNP3 point index. */
  public static final Property address = newProperty(0, 0, null);
  public int getAddress() { return getInt(address); }
  public void setAddress(int v) { setInt(address, v, null); }

  public static final Property objectType = newProperty(0, BDynamicEnum.make(1, Enums.TYPE), null);
  public BEnum getObjectType() { return (BEnum)get(objectType); }
  public void setObjectType(BEnum v) { set(objectType, v, null); }

  public static final Property dataType = newProperty(0, BDynamicEnum.make(1, Enums.BLANK), null);
  public BEnum getDataType() { return (BEnum)get(dataType); }
  public void setDataType(BEnum v) { set(dataType, v, null); }

  public static final Property pollTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getPollTime() { return (BAbsTime)get(pollTime); }
  public void setPollTime(BAbsTime v) { set(pollTime, v, null); }

  public static final Property writeTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getWriteTime() { return (BAbsTime)get(writeTime); }
  public void setWriteTime(BAbsTime v) { set(writeTime, v, null); }

  public static final Property lastEventAbsTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getLastEventAbsTime() { return (BAbsTime)get(lastEventAbsTime); }
  public void setLastEventAbsTime(BAbsTime v) { set(lastEventAbsTime, v, null); }

  public static final Property statusFlags = newProperty(0, new BDnp3StatusFlags(), null);
  public BDnp3StatusFlags getStatusFlags() { return (BDnp3StatusFlags)get(statusFlags); }

  public static final Property eventLogging = newProperty(0, new BDnp3HistoryExt(), null);
  public BDnp3HistoryExt getEventLogging() { return (BDnp3HistoryExt)get(eventLogging); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3ProxyExt.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public Type getDeviceExtType() { return BDnp3PointDeviceExt.TYPE; }

  public BDnp3Device getDnp3Device() { return ((BDnp3PointDeviceExt)getDeviceExt()).getDnp3Device(); }

  public Logger getLogger() { return getDnp3Device().getLogger(); }

  @Override
  public void started() throws Exception
  {
    super.started();
    showFlags();
  }

  @Override
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == objectType) showFlags();
  }

  /**
   * Shows the status flags of the binary types (objectType 1 and 2) or of the others.
   */
  private void showFlags()
  {
    getStatusFlags().showTypeFlags(getObjectType().getOrdinal() <= 2 ? 1 : 0);
  }

  public void readSubscribed(Context cx) throws Exception
  {
    getDnp3Device().getDnp3Network().getPollScheduler().subscribe(this);
  }

  public void readUnsubscribed(Context cx) throws Exception
  {
    getDnp3Device().getDnp3Network().getPollScheduler().unsubscribe(this);
  }

  public void poll() { getDnp3Device().enqueue(new PointPollMessage(this, false)); }

  public boolean shouldPoll() { return isRunning() && getEnabled(); }

  public void performPoll()
  {
    getDnp3Device().batchPoll(this);
    setPollTime(BAbsTime.now());
  }

  public void forceUpdate() { getDnp3Device().enqueue(new PointPollMessage(this, true)); }

  public boolean write(Context cx) throws Exception
  {
    getDnp3Device().enqueue(new PointWriteMessage(this, cx));
    return true;
  }

  /**
   * Sends a DIRECT OPERATE of one object at this ext's address: for a binary output a g12v1 CROB
   * latching on for true and off for false, for an analog output g41 in the variation of dataType
   * (as the g40 read). The outstation's g41 echo reports a refusal through its status code (the g12
   * echo is not decoded).
   */
  public void performWrite() throws Exception
  {
    BDnp3Device dev = getDnp3Device();
    int type = getObjectType().getOrdinal(), index = getAddress(), group, var;
    byte[] obj;
    if (type == 2)
    {
      group = 12;
      var = 1;
      obj = new byte[ObjectSize.size[12][1]];
      obj[0] = (byte)(((BStatusBoolean)getWriteValue()).getValue() ? 3 : 4);   // LATCH_ON, LATCH_OFF
      obj[1] = 1;
    }
    else if (type == 6)
    {
      group = 41;
      var = AO_VARIATION[getDataType().getOrdinal()];
      double v = ((BStatusNumeric)getWriteValue()).getValue();
      obj = new byte[ObjectSize.size[41][var]];
      if (var == 1) ByteUtils.writeInt32((int)Math.round(v), obj, 0);
      else if (var == 2) ByteUtils.writeU16((int)Math.round(v), obj, 0);
      else if (var == 3) ByteUtils.writeFloat32((float)v, obj, 0);
      else ByteUtils.writeU64(Double.doubleToLongBits(v), obj, 0);
    }
    else
      throw new MessageException("Object type " + getObjectType() + " cannot be written");

    // transport, application control, DIRECT OPERATE, then the object header with count 1 and an
    // index prefix of one byte (0x17) or two (0x28)
    byte[] head = index > 255
      ? new byte[] { (byte)0xC0, (byte)0xC0, 0x05, (byte)group, (byte)var, 0x28, 1, 0, (byte)index, (byte)(index >> 8) }
      : new byte[] { (byte)0xC0, (byte)0xC0, 0x05, (byte)group, (byte)var, 0x17, 1, (byte)index };
    byte[] userData = BDnp3ProcessorUtil.combine(head, obj, obj.length);
    byte[] addr = dev.getAddressBytes();
    byte[] start = Crc.addCrcData(new byte[] { 0x05, 0x64, (byte)(userData.length + 5), (byte)0xC4, addr[0], addr[1], addr[2], addr[3] });
    userData = BDnp3Device.addCrcData(userData);
    byte[] msg = BDnp3ProcessorUtil.combine(start, userData, userData.length);
    dev.receiver.debug = dev.getDebug();
    dev.receiver.write(msg, 0, msg.length);
    writeOk(getWriteValue());
    setWriteTime(BAbsTime.now());
  }

  public int compareTo(BDnp3ProxyExt o) { return toPathString().compareTo(o.toPathString()); }

  /** g41 variation by dataType ordinal, as BDnp3Device reads g40. */
  private static final int[] AO_VARIATION = { 0, 2, 1, 3, 4 };
}
