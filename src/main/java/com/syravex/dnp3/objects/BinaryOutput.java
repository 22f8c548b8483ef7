/*
 * Dispatches binary output objects of groups 10 and 11 to BinObjectBuilder under object type 2,
 * the only type allowed to update a boolean writable point. Groups 12 and 13 and other variations
 * are ignored.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;

public class BinaryOutput
{
  public static void setBinaryOutputs(int group, int variation, byte[][] object, int[] index, int preSize, BDnp3ProxyExt[] point, boolean debug)
  {
    for (int i = 0; i < object.length; i++)
    {
      switch (group)
      {
        case (10):
          switch (variation)
          {
            case (1): BinObjectBuilder.NoFlagsSingleBit(object[i], index[i], point, preSize, 2, debug); break;
            case (2): BinObjectBuilder.WithFlagsSingleBit(object[i], index[i], point, preSize, 2, debug); break;
          }
          break;

        case (11):
          switch (variation)
          {
            case (1): BinObjectBuilder.WithFlagsSingleBit(object[i], index[i], point, preSize, 2, debug); break;
            // This overload passes no eventData, so only the flag byte is read and the timestamp
            // is never used.
            case (2): BinObjectBuilder.AbsTimeSingleBit(object[i], index[i], point, preSize, 2, debug); break;
          }
          break;
        case (12):
          switch (variation)
          {
          }
          break;
        case (13):
          switch (variation)
          {
          }
          break;
      }
    }
  }
}
