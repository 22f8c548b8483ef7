/*
 * BEnumRange constants, each pairing integer ordinals with tag names in matching array order. Tags
 * that are bare numbers go through SlotPath.escape so they become valid names.
 */
package com.syravex.dnp3.util;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BEnumRange;

public class Enums
{
  public static final BEnumRange BLANK =
    BEnumRange.make(
    new int[] {1},
    new String[] {"NoDateTypeFound"}
    );

  /**
   * Ordinals start at 1, so ordinal 1 is BinaryInput and ordinal 8 is FrozenCounter.
   */
  public static final BEnumRange TYPE =
    BEnumRange.make(
    new int[] {1, 2, 3, 4, 5, 6, 7, 8},
    new String[] {"BinaryInput", "BinaryOutput", "AnalogInput", "FrozenAnalogInput", "AnalogInputDeadband", "AnalogOutput", "Counter", "FrozenCounter"}
    );

  public static final BEnumRange VARIATION =
    BEnumRange.make(
    new int[] {1},
    new String[] {SlotPath.escape("1")}
    );

  public static final BEnumRange BI_DATA_TYPE =
    BEnumRange.make(
    new int[] {1,2},
    new String[] {"SingleBit","DoubleBit"}
    );

  public static final BEnumRange AI_DATA_TYPE =
    BEnumRange.make(
    new int[] {1,2,3,4},
    new String[] {"INT16","INT32","FLT32","FLT64"}
    );

  /**
   * The ordinals are the numbers 10 and 12 themselves, not positions 0 and 1.
   */
  public static final BEnumRange BO_OBJECT_GROUP =
    BEnumRange.make(
    new int[] {10,12},
    new String[] {SlotPath.escape("10"),SlotPath.escape("12")}
    );

  /**
   * In both OP_TYPE and TCC, ordinal 0 is the NULL tag.
   */
  public static final BEnumRange OP_TYPE =
    BEnumRange.make(
    new int[] {0, 1, 2, 3, 4},
    new String[] {"NULL", "PULSE_ON", "PULSE_OFF", "LATCH_ON", "LATCH_OFF"}
    );

  public static final BEnumRange TCC =
    BEnumRange.make(
    new int[] {0, 1, 2},
    new String[] {"NULL", "CLOSE", "TRIP"}
    );
}
