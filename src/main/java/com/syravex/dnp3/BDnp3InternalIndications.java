/*
 * Holds the two internal-indication bytes reported by the device as separate boolean properties,
 * and can send a fixed frame to the device from clearResetBit. update splits each byte with
 * byteToBits and stores fourteen of the sixteen bits; the two highest bits of the second byte are
 * dropped. clearResetBit builds its address bytes with getAddressBytes, passes each block through
 * Crc.addCrcData, joins them with combine and writes the result on the device's receiver. The
 * owning BDnp3Device is found by walking up the parent chain and cached, and the network is always
 * reached through that device.
 */
package com.syravex.dnp3;

import com.syravex.dnp3.util.Crc;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * May sit at any depth under a BDnp3Device, since getDnp3Device searches every ancestor rather
 * than only the parent.
 */
public class BDnp3InternalIndications
  extends BComponent
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off

////////////////////////////////////////////////////////////////
// Property "allStations"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>allStations</code> property.
   * @see #getAllStations
   * @see #setAllStations
   */
  public static final Property allStations = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>allStations</code> property.
   * @see #allStations
   */
  public boolean getAllStations() { return getBoolean(allStations); }
  
  /**
   * Set the <code>allStations</code> property.
   * @see #allStations
   */
  public void setAllStations(boolean v) { setBoolean(allStations, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class1Events"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class1Events</code> property.
   * @see #getClass1Events
   * @see #setClass1Events
   */
  public static final Property class1Events = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>class1Events</code> property.
   * @see #class1Events
   */
  public boolean getClass1Events() { return getBoolean(class1Events); }
  
  /**
   * Set the <code>class1Events</code> property.
   * @see #class1Events
   */
  public void setClass1Events(boolean v) { setBoolean(class1Events, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class2Events"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class2Events</code> property.
   * @see #getClass2Events
   * @see #setClass2Events
   */
  public static final Property class2Events = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>class2Events</code> property.
   * @see #class2Events
   */
  public boolean getClass2Events() { return getBoolean(class2Events); }
  
  /**
   * Set the <code>class2Events</code> property.
   * @see #class2Events
   */
  public void setClass2Events(boolean v) { setBoolean(class2Events, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "class3Events"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>class3Events</code> property.
   * @see #getClass3Events
   * @see #setClass3Events
   */
  public static final Property class3Events = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>class3Events</code> property.
   * @see #class3Events
   */
  public boolean getClass3Events() { return getBoolean(class3Events); }
  
  /**
   * Set the <code>class3Events</code> property.
   * @see #class3Events
   */
  public void setClass3Events(boolean v) { setBoolean(class3Events, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "needTime"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>needTime</code> property.
   * @see #getNeedTime
   * @see #setNeedTime
   */
  public static final Property needTime = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>needTime</code> property.
   * @see #needTime
   */
  public boolean getNeedTime() { return getBoolean(needTime); }
  
  /**
   * Set the <code>needTime</code> property.
   * @see #needTime
   */
  public void setNeedTime(boolean v) { setBoolean(needTime, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "localControl"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>localControl</code> property.
   * @see #getLocalControl
   * @see #setLocalControl
   */
  public static final Property localControl = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>localControl</code> property.
   * @see #localControl
   */
  public boolean getLocalControl() { return getBoolean(localControl); }
  
  /**
   * Set the <code>localControl</code> property.
   * @see #localControl
   */
  public void setLocalControl(boolean v) { setBoolean(localControl, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "deviceTrouble"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceTrouble</code> property.
   * @see #getDeviceTrouble
   * @see #setDeviceTrouble
   */
  public static final Property deviceTrouble = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>deviceTrouble</code> property.
   * @see #deviceTrouble
   */
  public boolean getDeviceTrouble() { return getBoolean(deviceTrouble); }
  
  /**
   * Set the <code>deviceTrouble</code> property.
   * @see #deviceTrouble
   */
  public void setDeviceTrouble(boolean v) { setBoolean(deviceTrouble, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "deviceRestart"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceRestart</code> property.
   * @see #getDeviceRestart
   * @see #setDeviceRestart
   */
  public static final Property deviceRestart = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>deviceRestart</code> property.
   * @see #deviceRestart
   */
  public boolean getDeviceRestart() { return getBoolean(deviceRestart); }
  
  /**
   * Set the <code>deviceRestart</code> property.
   * @see #deviceRestart
   */
  public void setDeviceRestart(boolean v) { setBoolean(deviceRestart, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "noFunctionCodeSupport"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>noFunctionCodeSupport</code> property.
   * @see #getNoFunctionCodeSupport
   * @see #setNoFunctionCodeSupport
   */
  public static final Property noFunctionCodeSupport = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>noFunctionCodeSupport</code> property.
   * @see #noFunctionCodeSupport
   */
  public boolean getNoFunctionCodeSupport() { return getBoolean(noFunctionCodeSupport); }
  
  /**
   * Set the <code>noFunctionCodeSupport</code> property.
   * @see #noFunctionCodeSupport
   */
  public void setNoFunctionCodeSupport(boolean v) { setBoolean(noFunctionCodeSupport, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "objectUnknown"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>objectUnknown</code> property.
   * @see #getObjectUnknown
   * @see #setObjectUnknown
   */
  public static final Property objectUnknown = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>objectUnknown</code> property.
   * @see #objectUnknown
   */
  public boolean getObjectUnknown() { return getBoolean(objectUnknown); }
  
  /**
   * Set the <code>objectUnknown</code> property.
   * @see #objectUnknown
   */
  public void setObjectUnknown(boolean v) { setBoolean(objectUnknown, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "parameterError"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>parameterError</code> property.
   * @see #getParameterError
   * @see #setParameterError
   */
  public static final Property parameterError = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>parameterError</code> property.
   * @see #parameterError
   */
  public boolean getParameterError() { return getBoolean(parameterError); }
  
  /**
   * Set the <code>parameterError</code> property.
   * @see #parameterError
   */
  public void setParameterError(boolean v) { setBoolean(parameterError, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "eventBufferOverflow"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>eventBufferOverflow</code> property.
   * @see #getEventBufferOverflow
   * @see #setEventBufferOverflow
   */
  public static final Property eventBufferOverflow = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>eventBufferOverflow</code> property.
   * @see #eventBufferOverflow
   */
  public boolean getEventBufferOverflow() { return getBoolean(eventBufferOverflow); }
  
  /**
   * Set the <code>eventBufferOverflow</code> property.
   * @see #eventBufferOverflow
   */
  public void setEventBufferOverflow(boolean v) { setBoolean(eventBufferOverflow, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "alreadyExecuting"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>alreadyExecuting</code> property.
   * @see #getAlreadyExecuting
   * @see #setAlreadyExecuting
   */
  public static final Property alreadyExecuting = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>alreadyExecuting</code> property.
   * @see #alreadyExecuting
   */
  public boolean getAlreadyExecuting() { return getBoolean(alreadyExecuting); }
  
  /**
   * Set the <code>alreadyExecuting</code> property.
   * @see #alreadyExecuting
   */
  public void setAlreadyExecuting(boolean v) { setBoolean(alreadyExecuting, v, null); }
  
////////////////////////////////////////////////////////////////
// Property "configCorrupt"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>configCorrupt</code> property.
   * @see #getConfigCorrupt
   * @see #setConfigCorrupt
   */
  public static final Property configCorrupt = newProperty(Flags.READONLY, false, null);
  
  /**
   * Get the <code>configCorrupt</code> property.
   * @see #configCorrupt
   */
  public boolean getConfigCorrupt() { return getBoolean(configCorrupt); }
  
  /**
   * Set the <code>configCorrupt</code> property.
   * @see #configCorrupt
   */
  public void setConfigCorrupt(boolean v) { setBoolean(configCorrupt, v, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3InternalIndications.class);
  
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  //@formatter:on

  public void clearResetBit()
  {
    // Prefixes the debug line with the current thread id so that output from concurrent threads
    // can be told apart.
    if (getDnp3Device().getDebug())
    {
      System.out.println(Thread.currentThread().getId() + ":Clear Reset Bit");
    }

    byte cntrl = (byte) 0xC4;
    byte[] addressData = getAddressBytes();
    // Start block: fixed bytes, length 14, the control byte, then the four address bytes in
    // getAddressBytes order.
    byte[] start = {0x05, 0x64, 14, cntrl, addressData[0], addressData[1], addressData[2], addressData[3]};

    // Fixed application bytes; only the address bytes vary between devices.
    byte[] msg = {(byte) 0xC0, (byte) 0xC0, 0x02, (byte) 0x50, 0x01, 0x00, 0x07, 0x07, 0x00};

    // Each block gets its own Crc.addCrcData pass before they are joined, with the start block
    // placed first.
    start = Crc.addCrcData(start);
    msg = Crc.addCrcData(msg);
    // Passing msg.length appends the whole CRC-bearing block after the start block.
    msg = combine(start, msg, msg.length);

    try
    {
      // A failed write is logged only as a warning and not rethrown, so callers cannot tell
      // whether the frame was sent.
      getDnp3Device().receiver.write(msg, 0, msg.length);
    }
    catch (Exception e)
    {
      getDnp3Device().getLogger().warning(Thread.currentThread().getId() + ":Failed to Clear Reset Bit");
    }
  }

  /**
   * byteToBits puts the most significant bit at index 0, so iin1Bits[7] is bit 0. For example,
   * iin1 = 0x01 sets only allStations, and 0x80 sets only deviceRestart. Every call overwrites all
   * fourteen flags.
   */
  public void update(byte iin1, byte iin2)
  {
    boolean[] iin1Bits = byteToBits(iin1);
    boolean[] iin2Bits = byteToBits(iin2);

    setAllStations(iin1Bits[7]);
    setClass1Events(iin1Bits[6]);
    setClass2Events(iin1Bits[5]);
    setClass3Events(iin1Bits[4]);
    setNeedTime(iin1Bits[3]);
    setLocalControl(iin1Bits[2]);
    setDeviceTrouble(iin1Bits[1]);
    setDeviceRestart(iin1Bits[0]);

    // iin2Bits[0] and [1], the two highest bits of iin2, are never stored.
    setNoFunctionCodeSupport(iin2Bits[7]);
    setObjectUnknown(iin2Bits[6]);
    setParameterError(iin2Bits[5]);
    setEventBufferOverflow(iin2Bits[4]);
    setAlreadyExecuting(iin2Bits[3]);
    setConfigCorrupt(iin2Bits[2]);
  }

  public byte[] getAddressBytes()
  {
    // The network's master address is the default source; the device's own master address replaces
    // it only when overrideNetworkMaster is set.
    int srcAddress = getDnp3Network().getMasterAddress();
    if (getDnp3Device().getOverrideNetworkMaster())
    {
      srcAddress = getDnp3Device().getMasterAddress();
    }

    int destAddress = getDnp3Device().getAddress();

    byte[] addressInfo = new byte[4];
    // Each address is low byte first, and >> binds tighter than &. For example, a destination of
    // 0x1234 gives 0x34 then 0x12. The destination always comes before the source.
    addressInfo[0] = (byte) (0xFF & destAddress);
    addressInfo[1] = (byte) (0xFF & destAddress >> 8);
    addressInfo[2] = (byte) (0xFF & srcAddress);
    addressInfo[3] = (byte) (0xFF & srcAddress >> 8);

    return addressInfo;
  }

  /**
   * Copies all of first, then the first length bytes of second; for example, [1,2], [3,4,5] with
   * length 2 gives [1,2,3,4]. A length larger than second.length throws IndexOutOfBoundsException.
   */
  public static byte[] combine(byte[] first, byte[] second, int length)
  {
    byte[] result = new byte[first.length + length];
    System.arraycopy(first, 0, result, 0, first.length);
    System.arraycopy(second, 0, result, first.length, length);
    return result;
  }

  public BDnp3Device getDnp3Device()
  {
    // Searches only while nothing is cached; if no ancestor is a BDnp3Device, the method returns
    // null and searches again on the next call.
    if (device == null)
    {
      BComplex parent = this;
      while (parent != null)
      {
        // Starts with this component itself and stops at the nearest BDnp3Device ancestor.
        if (parent instanceof BDnp3Device)
        {
          device = (BDnp3Device) parent;
          break;
        }

        parent = parent.getParent();
      }
    }
    return device;
  }

  public BDnp3Network getDnp3Network()
  {
    // Depends on getDnp3Device having found a device.
    return getDnp3Device().getDnp3Network();
  }

  public static boolean[] byteToBits(byte value)
  {
    boolean[] bits = new boolean[8];
    for (int i = 0; i < bits.length; i++)
    {
      // Reversing the index puts bit 7 at index 0; for example, 0x05 sets bits[7] and bits[5].
      // Negative bytes work too, since the sign-extended int still has the same low eight bits.
      bits[7 - i] = ((value & (1 << i)) != 0);
    }

    return bits;
  }

  /**
   * Cache filled lazily by getDnp3Device and never cleared, so moving this component under a
   * different device keeps the old one.
   */
  private BDnp3Device device = null;
}
