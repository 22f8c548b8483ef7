/*
 * Decodes single-bit binary objects and pushes them into every proxy extension whose address and
 * object type ordinal match. Each public entry point chooses what to read from the raw object: the
 * bare value, a flag byte split into bits by byteToBits, or the flags plus a timestamp. Overloads
 * without eventData pass false. The update methods reject writable parents for any type but 2, set
 * the value and data type, and copy the flags through updateFlags; for event data they write an
 * event log record instead.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.point.BDnp3StatusFlags;
import com.syravex.dnp3.util.ByteUtils;
import com.syravex.dnp3.util.Enums;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;

public class BinObjectBuilder
{
  public static void NoFlagsSingleBit(byte[] object, int address, final BDnp3ProxyExt[] point, int preSize, int objectType,
                                      boolean debug)
  {
    NoFlagsSingleBit(object, address, point, preSize, objectType, false, debug);
  }

  /**
   * preSize and eventData are unused here. The value comes from the first byte of the object, as
   * read by updateBiSingleBitNoFlags.
   */
  public static void NoFlagsSingleBit(byte[] object, int address, final BDnp3ProxyExt[] point, int preSize, int objectType,
                                      boolean eventData, boolean debug)
  {
    updateBiSingleBitNoFlags(object, address, point, objectType, debug);
  }

  public static void WithFlagsSingleBit(byte[] object, int address, final BDnp3ProxyExt[] point, int preSize, int objectType,
                                        boolean debug)
  {
    WithFlagsSingleBit(object, address, point, preSize, objectType, false, debug);
  }

  public static void WithFlagsSingleBit(byte[] object, int address, final BDnp3ProxyExt[] point, int preSize, int objectType,
                                        boolean eventData, boolean debug)
  {
    // The flag byte follows the prefix. After byteToBits, element 0 holds the top bit, which the
    // update uses as the point's value.
    boolean[] objectFlags = byteToBits(object[preSize]);
    updateBiSingleBitWithFlags(objectFlags, address, point, objectType, debug);
  }

  public static void AbsTimeSingleBit(byte[] object, int address, final BDnp3ProxyExt[] point, int preSize, int objectType,
                                      boolean debug)
  {
    // This overload hands over to WithFlagsSingleBit, so only the flag byte is read and no
    // timestamp is taken.
    WithFlagsSingleBit(object, address, point, preSize, objectType, false, debug);
  }

  public static void AbsTimeSingleBit(byte[] object, int address, final BDnp3ProxyExt[] point, int preSize, int objectType,
                                      boolean eventData, boolean debug)
  {
    boolean[] objectFlags = byteToBits(object[preSize]);
    // The timestamp starts in the byte after the flags and is later used as milliseconds for
    // BAbsTime.make.
    long timeMs = ByteUtils.readU48(object, preSize+1);
    updateBiSingleBitWithAbsTime(objectFlags, address, point, timeMs, eventData, debug);
  }

  // Iterates through points available in BDnp3ProxyExts and updates only points at the same address and object type
  public static void updateBiSingleBitNoFlags(byte[] data, int idx, BDnp3ProxyExt[] ext, int objectType, boolean debug)
  {
    if(debug) System.out.println("Updating Object: " + objectType + " at address: " +  idx + " with value: " + data[0]);
    // The loop does not stop at the first match, so every extension sharing the address and object
    // type is updated. If nothing matches, nothing changes.
    for (int i = 0; i < ext.length; i++)
    {
      if (ext[i].getAddress() == idx)
      {
        if(ext[i].getObjectType().getEnum().getOrdinal() == objectType)
        {
          if(debug) System.out.println("Address and Object match found: " + ext[i].getNavOrd());

          // Only binary output objects (type 2) may be assigned to a boolean writable
          if (ext[i].getParent() instanceof BBooleanWritable && ext[i].getObjectType().getEnum().getOrdinal() != 2)
          {
            // The writable test comes before the BBooleanPoint branch because a BBooleanWritable
            // is also a BBooleanPoint and would otherwise receive the value.
            ext[i].readFail("Binary input is read only and cannot be assigned to a writable point type");
          }
          else
          {
            // Cast to boolean point
            if (ext[i].getParent() instanceof BBooleanPoint)
            {
              if(debug) System.out.println("Updating " + ext[i].getNavOrd() + " with value: " + data[0]);

              boolean val = false;
              // Any nonzero byte counts as true.
              if (data[0] != 0)
                val = true;

              ext[i].readOk(new BStatusBoolean(val));
              ext[i].setDataType(new BStatusEnum(BDynamicEnum.make(1, Enums.BI_DATA_TYPE)).getEnum());
            }
            else
              ext[i].readFail("Cannot cast boolean to " + ext[i].getParent().getType());
          }
        }
      }
    }
  }

  public static void updateBiSingleBitWithFlags(boolean[] flagData, int idx, BDnp3ProxyExt[] ext, int objectType, boolean debug)
  {
    if(debug) System.out.println("Updating Object: " + objectType + " at address: " +  idx + " with value: " + flagData[0]);
    // Matching works as in updateBiSingleBitNoFlags, but the value is flagData[0], the top bit of
    // the flag byte. For a flag byte of 0x81 the value is true, and updateFlags also sets online.
    for (int i = 0; i < ext.length; i++)
    {
      if (ext[i].getAddress() == idx)
      {
        if(ext[i].getObjectType().getEnum().getOrdinal() == objectType)
        {
          if(debug) System.out.println("Address and Object match found: " + ext[i].getNavOrd());

          // Only binary output objects (type 2) may be assigned to a boolean writable
          if (ext[i].getParent() instanceof BBooleanWritable &&
            ext[i].getObjectType().getOrdinal() != 2)
          {
            ext[i].readFail("Binary input is read only and cannot be assigned to a writable point type");
          }
          else
          {
            // Cast to boolean point
            if (ext[i].getParent() instanceof BBooleanPoint)
            {
              if(debug) System.out.println("Updating " + ext[i].getNavOrd() + " with value: " + flagData[0]);
              ext[i].readOk(new BStatusBoolean(flagData[0]));
              ext[i].setDataType(new BStatusEnum(BDynamicEnum.make(1, Enums.BI_DATA_TYPE)).getEnum());
              updateFlags(ext[i].getStatusFlags(), flagData);
            }
            else
              ext[i].readFail("Cannot cast boolean to " + ext[i].getParent().getType());
          }
        }
      }
    }
  }

  /**
   * Takes no object type parameter and matches only extensions of type 1.
   */
  public static void updateBiSingleBitWithAbsTime(boolean[] flagData, int idx, BDnp3ProxyExt[] ext, long time, boolean eventData, boolean debug)
  {

    for (int i = 0; i < ext.length; i++)
    {
      if (ext[i].getAddress() == idx)
      {
        if(ext[i].getObjectType().getEnum().getOrdinal() == 1)
        {
          // Only binary output objects (type 2) may be assigned to a boolean writable
          if (ext[i].getParent() instanceof BBooleanWritable &&
            ext[i].getObjectType().getOrdinal() != 2)
          {
            ext[i].readFail("Binary input is read only and cannot be assigned to a writable point type");
          }
          else
          {
            // Cast to boolean point
            if (ext[i].getParent() instanceof BBooleanPoint)
            {
              BStatusBoolean val = new BStatusBoolean(flagData[0]);
              // Event data goes only to the event log, stamped with the object's own time. The
              // live value, the flags and the last event time are left as they are.
              if (eventData)
              {
                // Add data to event logs
                BAbsTime[] t = {BAbsTime.make(time)};
                try
                {
                  if(ext[i].getDnp3Device().getDebug())
                  {
                    System.out.println("Updating Logs: " + t[0] + ":" + val);
                  }

                  ext[i].getEventLogging().writeRecord(t, new BStatusBoolean[] { val }, ext[i].getPointFacets());
                }
                catch (Exception e)
                {
                  // A logging failure is printed and swallowed, so the remaining extensions in the
                  // loop are still processed.
                  e.printStackTrace();
                }
              }
              else
              {
                // Update point value
                ext[i].readOk(val);
                ext[i].setDataType(new BStatusEnum(BDynamicEnum.make(1, Enums.BI_DATA_TYPE)).getEnum());
                updateFlags(ext[i].getStatusFlags(), flagData);
                // The status flags are stamped with the current time by updateFlags, but the last
                // event time is the one read from the object.
                ext[i].setLastEventAbsTime(BAbsTime.make(time));
              }
            }
            else
              ext[i].readFail("Cannot cast boolean to " + ext[i].getParent().getType());
          }
        }
      }
    }
  }

  /**
   * Maps the byteToBits array onto the status flags, from element 2 (bit 5, chatter filter) down
   * to element 7 (bit 0, online). Elements 0 and 1 are not used here, and flagData must hold at
   * least 8 entries.
   */
  public static void updateFlags(BDnp3StatusFlags statusFlags, boolean[] flagData)
  {
    // Update status flags
    statusFlags.setChatterFilter(flagData[2]);
    statusFlags.setLocalForced(flagData[3]);
    statusFlags.setRemoteForced(flagData[4]);
    statusFlags.setCommLost(flagData[5]);
    statusFlags.setRestart(flagData[6]);
    statusFlags.setOnline(flagData[7]);
    // Record current time
    statusFlags.setLastUpdate(BAbsTime.now());
  }

  public static boolean[] byteToBits(byte value)
  {
    boolean[] bits = new boolean[8];
    for(int i = 0; i < bits.length; i++)
    {
      // Shift binds tighter than &, so bit i is tested and stored in reverse order: 0x01 sets only
      // bits[7] and 0x80 only bits[0]. Sign extension of the byte has no effect because only bits
      // 0 to 7 are tested.
      bits[7-i] = (value & 1 << i) != 0;
    }

    return bits;
  }
}
