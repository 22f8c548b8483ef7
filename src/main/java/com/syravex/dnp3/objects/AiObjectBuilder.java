/*
 * Decodes analog input readings from a received byte buffer and applies them to the proxy points
 * that match them. Each public decoder starts at a given offset and reads an optional flag byte,
 * then a value of one of four kinds (16-bit or 32-bit signed integer, 32-bit or 64-bit float),
 * then an optional 48-bit time. It passes these on with a type code from 1 to 4 to one of the
 * update methods. Each update method scans the whole point array for entries whose address and
 * object ordinal match. It rejects or accepts each one by its parent component type, then either
 * sets the live value or, for timed event data, writes a log record. Every decoder has a shorter
 * overload that passes eventData as false.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.point.BDnp3StatusFlags;
import com.syravex.dnp3.util.ByteUtils;
import com.syravex.dnp3.util.Enums;

import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;

/**
 * Has no fields, and every method is static, so each call acts only on the buffer and the points
 * it is given.
 */
public class AiObjectBuilder {

    //region Int16
    public static void Int16BitWithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        // Delegates with eventData false; every shorter overload below follows this same pattern.
        Int16BitWithFlag(data, index, point, pos, obj,false);
    }

    public static void Int16BitWithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        // The record starts with one flag byte at pos and the value follows it, so this form reads
        // three bytes, pos to pos+2.
        boolean flagData[] = byteToBits(data[pos]);
        // The unsigned 16-bit read is cast to short to sign-extend it: 0xFFFF reads as 65535 and
        // becomes -1, and 0x8000 becomes -32768, while 0x7FFF stays 32767.
        int value = (short) ByteUtils.readIntU16(data,pos+1);
        // Type code 1 tags the point as a 16-bit integer; updateAiWithFlag takes no eventData, so
        // this form always updates the live point.
        AiObjectBuilder.updateAiWithFlag(value, index, point, 1, flagData, obj);
    }

    public static void Int16BitNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int16BitNoFlag(data, index, point, pos, obj,false);
    }

    public static void Int16BitNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        // With no flag byte the value starts right at pos and only two bytes are read, with the
        // same sign extension as the flagged form.
        int value = (short) ByteUtils.readIntU16(data,pos);
        AiObjectBuilder.updateAiNoFlag(value, index, point, 1, obj);
    }

    public static void Int16BitWithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int16BitWithTime(data, index, point, pos, obj,false);
    }

    public static void Int16BitWithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj, boolean eventData){
        // Layout is flag at pos, value at pos+1 and pos+2, then time at pos+3 to pos+8, so the
        // buffer must hold nine bytes from pos.
        boolean flagData[] = byteToBits(data[pos]);
        int value = (short) ByteUtils.readIntU16(data, pos+1);
        long time = ByteUtils.readU48(data, pos+3);
        // eventData chooses between writing a log record and updating the live point; see
        // updateAiWithTime.
        AiObjectBuilder.updateAiWithTime(value, index, point, 1, flagData, obj, time, eventData);
    }

    public static void Int16BitWithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int16BitWithTimeNoFlag(data, index, point, pos, obj,false);
    }

    public static void Int16BitWithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj, boolean eventData){
        // Without a flag byte the value takes pos and pos+1, and the time follows at pos+2 through
        // pos+7: eight bytes in all.
        int value = (short) ByteUtils.readIntU16(data, pos);
        long time = ByteUtils.readU48(data, pos + 2);
        AiObjectBuilder.updateAiWithTimeNoFlag(value, index, point, 1, obj, time, eventData);
    }
    //endregion

    //region int32
    public static void Int32BitWithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int32BitWithFlag(data, index, point, pos, obj,false);
    }

    public static void Int32BitWithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj, boolean eventData){
        boolean flagData[] = byteToBits(data[pos]);
        // A 32-bit value already fills an int, so no cast is needed; flag plus value span pos to
        // pos+4.
        int value = ByteUtils.readInt32(data,pos+1);
        // Type code 2 tags the point as a 32-bit integer.
        AiObjectBuilder.updateAiWithFlag(value, index, point, 2, flagData, obj);
    }

    public static void Int32BitNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int32BitNoFlag(data, index, point, pos, obj,false);
    }

    public static void Int32BitNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj, boolean eventData){
        // Four bytes from pos, with no flag byte in front.
        int value = ByteUtils.readInt32(data, pos);
        AiObjectBuilder.updateAiNoFlag(value, index, point, 2, obj);
    }

    public static void Int32BitWithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int32BitWithTime(data, index, point, pos, obj,false);
    }

    public static void Int32BitWithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        boolean flagData[] = byteToBits(data[pos]);
        int value = ByteUtils.readInt32(data,pos+1);
        // One flag byte plus a four-byte value puts the time at pos+5, making an eleven-byte
        // record.
        long time = ByteUtils.readU48(data, pos+5);
        AiObjectBuilder.updateAiWithTime(value, index, point, 2, flagData, obj, time, eventData);
    }

    public static void Int32BitWithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Int32BitWithTimeNoFlag(data, index, point, pos, obj,false);
    }

    public static void Int32BitWithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        int value = ByteUtils.readInt32(data,pos);
        // Value at pos to pos+3, time at pos+4 to pos+9.
        long time = ByteUtils.readU48(data, pos + 4);
        AiObjectBuilder.updateAiWithTimeNoFlag(value, index, point, 2, obj, time, eventData);
    }
    //endregion

    //region float32
    public static void Flt32WithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt32WithFlag(data, index, point, pos, obj,false);
    }

    public static void Flt32WithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        boolean flagData[] = byteToBits(data[pos]);
        // The float is read after the flag byte; passing it on picks the double overload of
        // updateAiWithFlag because a float widens to double.
        float value = ByteUtils.readFloat32(data,pos+1);
        // Type code 3 tags the point as a 32-bit float.
        AiObjectBuilder.updateAiWithFlag(value, index, point, 3, flagData, obj);
    }

    public static void Flt32NoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt32NoFlag(data, index, point, pos, obj,false);
    }

    public static void Flt32NoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        // Four bytes from pos, and the value reaches the double overload of updateAiNoFlag by
        // widening.
        float value = ByteUtils.readFloat32(data, pos);
        AiObjectBuilder.updateAiNoFlag(value, index, point, 3, obj);
    }

    public static void Flt32WithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt32WithTime(data, index, point, pos, obj,false);
    }

    public static void Flt32WithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData) {
        boolean flagData[] = byteToBits(data[pos]);
        float value = ByteUtils.readFloat32(data, pos + 1);
        // Offsets match the 32-bit integer form: flag, a four-byte value, then the time at pos+5.
        long time = ByteUtils.readU48(data, pos+5);
        AiObjectBuilder.updateAiWithTime(value, index, point, 3, flagData, obj, time, eventData);
    }

    public static void Flt32WithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt32WithTimeNoFlag(data, index, point, pos, obj,false);
    }

    public static void Flt32WithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        float value = ByteUtils.readFloat32(data, pos);
        // Float at pos to pos+3, time at pos+4 to pos+9.
        long time = ByteUtils.readU48(data, pos + 4);
        AiObjectBuilder.updateAiWithTimeNoFlag(value, index, point, 3, obj, time, eventData);
    }
    //endregion

    //region float64
    public static void Flt64WithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt64WithFlag(data, index, point, pos, obj,false);
    }

    public static void Flt64WithFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        boolean flagData[] = byteToBits(data[pos]);
        // An eight-byte double after the flag byte; type code 4 below tags it as a 64-bit float.
        double value = ByteUtils.readFloat64(data,pos+1);
        AiObjectBuilder.updateAiWithFlag(value, index, point, 4, flagData, obj);
    }

    public static void Flt64NoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt64NoFlag(data, index, point, pos, obj,false);
    }

    public static void Flt64NoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        // Eight bytes from pos with no flag byte.
        double value = ByteUtils.readFloat64(data, pos);
        AiObjectBuilder.updateAiNoFlag(value, index, point, 4, obj);
    }

    public static void Flt64WithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt64WithTime(data, index, point, pos, obj,false);
    }

    public static void Flt64WithTime(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        boolean flagData[] = byteToBits(data[pos]);
        double value = ByteUtils.readFloat64(data, pos + 1);
        // One flag byte plus an eight-byte value puts the time at pos+9, so the record spans
        // fifteen bytes, pos to pos+14.
        long time = ByteUtils.readU48(data, pos+9);
        AiObjectBuilder.updateAiWithTime(value, index, point, 4, flagData, obj, time, eventData);
    }

    public static void Flt64WithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj){
        Flt64WithTimeNoFlag(data, index, point, pos, obj,false);
    }

    public static void Flt64WithTimeNoFlag(byte[] data, int index, BDnp3ProxyExt point[], int pos, int obj,boolean eventData){
        double value = ByteUtils.readFloat64(data, pos);
        // Double at pos to pos+7, time at pos+8 to pos+13.
        long time = ByteUtils.readU48(data, pos + 8);
        AiObjectBuilder.updateAiWithTimeNoFlag(value, index, point, 4, obj, time, eventData);
    }
    //endregion


    //region Update point
    public static void updateAiNoFlag(int value, int address, BDnp3ProxyExt[] point, int type, int obj) {
        // Scans every entry rather than stopping at the first match, so all points bound to the
        // same address and object ordinal get the value; an entry with the right address but
        // another ordinal is skipped.
        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                // Checked before the BNumericPoint branch, because a BNumericWritable is also a
                // BNumericPoint. When obj is 3 or 4 a writable parent is marked failed. For any
                // other obj it falls through and is updated like a plain numeric point.
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3||obj==4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    // The int widens to double inside BStatusNumeric, so every 16-bit and 32-bit
                    // integer keeps its exact value.
                    point[i].readOk(new BStatusNumeric(value));
                    // Stores the source width as an entry of the AI data type enum, built from the
                    // type code 1 to 4 that the decoder passed.
                    point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                }else{
                    // Any parent that is not a numeric point gets a read failure that names its
                    // type, and its value is left as it was.
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }
        }
    }

    /**
     * Same matching and branching as the int overload; the float and double no-flag decoders
     * arrive here.
     */
    public static void updateAiNoFlag(double value, int address, BDnp3ProxyExt[] point, int type, int obj) {
        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    point[i].readOk(new BStatusNumeric(value));
                    point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }
        }
    }

    /**
     * Same as updateAiNoFlag, except that the decoded flag bits are also copied into the point's
     * status flags once the value is set.
     */
    public static void updateAiWithFlag(int value, int address, BDnp3ProxyExt[] point, int type, boolean[] flagData, int obj) {

        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    point[i].readOk(new BStatusNumeric(value));
                    point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                    // Flags are written only on the success branch, so a rejected point keeps
                    // whatever flags it had before.
                    updateFlags(point[i].getStatusFlags(), flagData);
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }

        }


    }

    /**
     * Double counterpart of the method above, reached by the float and double decoders.
     */
    public static void updateAiWithFlag(double value, int address, BDnp3ProxyExt[] point, int type, boolean[] flagData, int obj) {

        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    point[i].readOk(new BStatusNumeric(value));
                    point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                    updateFlags(point[i].getStatusFlags(), flagData);
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }

        }


    }

    /**
     * With eventData true the value goes only to the event log, stamped with the device time. The
     * point's live value, data type and flags are left untouched. With eventData false the point is
     * updated as a normal read, and its last event time is set to the device time.
     */
    public static void updateAiWithTime(int value, int address, BDnp3ProxyExt[] point, int type, boolean[] flagData, int obj, long time, boolean eventData) {

        // Uses the same address and ordinal matching and the same parent-type checks as the
        // methods without time.
        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    // Built once so that both branches share the same value.
                    BStatusNumeric val = new BStatusNumeric(value);
                    if (eventData) {
                        // writeRecord takes parallel arrays of times and values, so one timestamp
                        // and one value make a batch of a single record.
                        BAbsTime[] ts = new BAbsTime[1];
                        // The device time goes straight into BAbsTime.make, which reads a long as
                        // milliseconds since the epoch.
                        ts[0] = BAbsTime.make(time);
                        try {
                            // Debug output appears only when the point's device has debugging
                            // turned on.
                            if (point[i].getDnp3Device().getDebug()) {
                                System.out.println("Updating Logs: " + ts[0] + ":" + val);
                            }
                            // The log record uses the point's facets, so units and precision
                            // follow the point's own configuration.
                            point[i].getEventLogging().writeRecord(ts, new BStatusNumeric[]{val}, point[i].getPointFacets());
                        } catch (Exception e) {
                            // Any failure during logging is printed and swallowed, so the loop
                            // goes on to the remaining matching points and the caller sees no
                            // exception.
                            e.printStackTrace();
                        }
                    } else {
                        point[i].readOk(val);
                        point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                        updateFlags(point[i].getStatusFlags(), flagData);
                        // Last event time comes from the device clock, while updateFlags has just
                        // stamped last update from the local clock, so the two can differ.
                        point[i].setLastEventAbsTime(BAbsTime.make(time));
                    }
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }

        }


    }

    /**
     * Like updateAiWithTime but with no flag data: the live branch sets the value, type and last
     * event time and leaves the status flags unchanged.
     */
    public static void updateAiWithTimeNoFlag(int value, int address, BDnp3ProxyExt[] point, int type, int obj, long time, boolean eventData){

        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    BStatusNumeric val = new BStatusNumeric(value);
                    if (eventData) {
                        BAbsTime[] ts = new BAbsTime[1];
                        ts[0] = BAbsTime.make(time);
                        try {
                            if (point[i].getDnp3Device().getDebug()) {
                                System.out.println("Updating Logs: " + ts[0] + ":" + val);
                            }
                            // Same single-record log write, with exceptions swallowed, as in the
                            // flagged form.
                            point[i].getEventLogging().writeRecord(ts, new BStatusNumeric[]{val}, point[i].getPointFacets());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        point[i].readOk(val);
                        point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                        // This branch calls no updateFlags, so the flags' last update time is not
                        // refreshed either.
                        point[i].setLastEventAbsTime(BAbsTime.make(time));
                    }
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }

        }

    }

    /**
     * Float variant of updateAiWithTime, with the same eventData split between logging and a live
     * update.
     */
    public static void updateAiWithTime(double value, int address, BDnp3ProxyExt[] point, int type, boolean[] flagData, int obj, long time, boolean eventData) {
        // The branches are the same as in the int overload; only the type of the value differs.
        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    BStatusNumeric val = new BStatusNumeric(value);
                    if (eventData) {
                        BAbsTime[] ts = new BAbsTime[1];
                        ts[0] = BAbsTime.make(time);
                        try {
                            if (point[i].getDnp3Device().getDebug()) {
                                System.out.println("Updating Logs: " + ts[0] + ":" + val);
                            }
                            point[i].getEventLogging().writeRecord(ts, new BStatusNumeric[]{val}, point[i].getPointFacets());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        point[i].readOk(val);
                        point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                        updateFlags(point[i].getStatusFlags(), flagData);
                        point[i].setLastEventAbsTime(BAbsTime.make(time));
                    }
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }

        }

    }

    /**
     * Double counterpart of the no-flag timed update, reached by the float and double decoders.
     */
    public static void updateAiWithTimeNoFlag(double value, int address, BDnp3ProxyExt[] point, int type, int obj, long time,boolean eventData){
        for (int i = 0; i < point.length; i++) {
            if (point[i].getAddress() == address && point[i].getObjectType().getEnum().getOrdinal() == obj) {
                if (point[i].getParent() instanceof BNumericWritable && (obj == 3 || obj == 4)) {
                    point[i].readFail("Analog input is read only and cannot be assigned to a writable point type");
                } else if (point[i].getParent() instanceof BNumericPoint){
                    BStatusNumeric val = new BStatusNumeric(value);
                    if (eventData) {
                        BAbsTime[] ts = new BAbsTime[1];
                        ts[0] = BAbsTime.make(time);
                        try {
                            if (point[i].getDnp3Device().getDebug()) {
                                System.out.println("Updating Logs: " + ts[0] + ":" + val);
                            }
                            point[i].getEventLogging().writeRecord(ts, new BStatusNumeric[]{val}, point[i].getPointFacets());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        point[i].readOk(val);
                        point[i].setDataType(new BStatusEnum(BDynamicEnum.make(type,Enums.AI_DATA_TYPE)).getEnum());
                        // Only the value, data type and device time are updated; the flags keep
                        // their earlier state.
                        point[i].setLastEventAbsTime(BAbsTime.make(time));
                    }
                }else{
                    point[i].readFail("Cannot cast analog to "+point[i].getParent().getType());
                }
            }

        }
    }
    //endregion

    //region update flag
    public static void updateFlags(BDnp3StatusFlags flags, boolean[] flagData) {
        // flagData must hold at least eight entries. Index 0, which byteToBits fills from bit 7,
        // is never read, and indexes 1 to 7 map bits 6 down to 0. For example, flag byte 0x01 sets
        // only bits[7], so online is true and every other flag is false.
        flags.setReferenceError(flagData[1]);
        flags.setOverRange(flagData[2]);
        flags.setLocalForced(flagData[3]);
        flags.setRemoteForced(flagData[4]);
        flags.setCommLost(flagData[5]);
        flags.setRestart(flagData[6]);
        flags.setOnline(flagData[7]);
        // Stamped with the local clock at decode time, not with any device time from the record.
        flags.setLastUpdate(BAbsTime.now());
    }
    //endregion

    //region byte
    // Most significant bit first: bits[0] holds bit 7, bits[7] holds bit 0
    public static boolean[] byteToBits(byte b) {
        // Always eight entries long, which is what updateFlags indexes into.
        boolean[] bits = new boolean[8];
        for (int i = 0; i < bits.length; i++) {
            // The mask is tested on the sign-extended int, but its bits 0 to 7 still match the
            // byte, so negative bytes decode correctly: 0x81 (-127) sets bits[0] and bits[7] and
            // leaves the rest false.
            bits[bits.length - 1 - i] = (b & (1 << i)) != 0;
        }
        return bits;
    }
    //endregion
}
