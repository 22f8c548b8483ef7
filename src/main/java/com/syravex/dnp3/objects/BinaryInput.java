/*
 * Dispatches binary input objects of groups 1 and 2 to BinObjectBuilder under object type 1.
 * Groups 3 and 4, other groups and unlisted variations do nothing.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;

/**
 * Defines Binary Input Objects
 */
public class BinaryInput
{
  public static void setBinaryInputs(int group, int variation, byte[][] object, int[] index, int preSize, BDnp3ProxyExt[] point, boolean debug)
  {
    for (int i = 0; i < object.length; i++)
    {
      switch (group)
      {
        case (1):
          switch (variation)
          {
            case (1):
              BinObjectBuilder.NoFlagsSingleBit(object[i], index[i], point, preSize, 1, debug);
            break;
            case (2):
              BinObjectBuilder.WithFlagsSingleBit(object[i], index[i], point, preSize, 1, debug);
            break;
          }
        break;

        case (2):
          switch (variation)
          {
            case (1):
              BinObjectBuilder.WithFlagsSingleBit(object[i], index[i], point, preSize, 1, debug);
            break;
            case (2):
              // Only this variation passes eventData true, so these objects are logged as events
              // through updateBiSingleBitWithAbsTime rather than setting the live value.
              BinObjectBuilder.AbsTimeSingleBit(object[i], index[i], point, preSize, 1, true, debug);
            break;
            case (3):
              // Variation 3 uses the overload without eventData, which reads just the flag byte,
              // as variation 1 does.
              BinObjectBuilder.AbsTimeSingleBit(object[i], index[i], point, preSize, 1, debug);
            break;
          }
        break;
        case (3):
          switch (variation)
          {
          }
        break;
        case (4):
          switch (variation)
          {
          }
        break;
      }
    }
  }
}
