/*
 * Routes counter and frozen counter objects of groups 20 to 23 to AiObjectBuilder by variation.
 * Groups 20 and 22 use object type code 7, and groups 21 and 23 use code 8. The event groups 22
 * and 23 call the overloads with a trailing true. Variations not listed, such as 3 and 4, are
 * skipped without updating any point.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;

/**
 * Defines Counter Input and Frozen Counter Input Objects
 */
public class Counter
{
  public static void setCounters(int group, int variation, byte[][] object, final int[] index, int preSize, final BDnp3ProxyExt[] point)
  {
    for (int i = 0; i < object.length; i++)
    {
      switch (group)
      {
        case (20):
          switch (variation)
        {
          case (1): AiObjectBuilder.Int32BitWithFlag(object[i], index[i], point, preSize, 7); break;
          case (2): AiObjectBuilder.Int16BitWithFlag(object[i], index[i], point, preSize, 7); break;
          // In group 20, variations 5 and 6 are the no-flag forms of variations 1 and 2.
          case (5): AiObjectBuilder.Int32BitNoFlag(object[i], index[i], point, preSize, 7); break;
          case (6): AiObjectBuilder.Int16BitNoFlag(object[i], index[i], point, preSize, 7); break;
        }
        break;
        case (21):
          switch (variation)
        {
          case (1): AiObjectBuilder.Int32BitWithFlag(object[i], index[i], point, preSize, 8); break;
          case (2): AiObjectBuilder.Int16BitWithFlag(object[i], index[i], point, preSize, 8); break;
          // In group 21 the no-flag builders sit at variations 9 and 10 and the time builders at 5
          // and 6. Case order has no effect in a switch.
          case (9): AiObjectBuilder.Int32BitNoFlag(object[i], index[i], point, preSize, 8); break;
          case (10): AiObjectBuilder.Int16BitNoFlag(object[i], index[i], point, preSize, 8); break;
          case (5): AiObjectBuilder.Int32BitWithTime(object[i], index[i], point, preSize, 8); break;
          case (6): AiObjectBuilder.Int16BitWithTime(object[i], index[i], point, preSize, 8); break;
        }
        break;
        case (22):
          switch (variation)
        {
          // Groups 22 and 23 accept only variations 1, 2, 5 and 6, with no no-flag forms.
          case (1): AiObjectBuilder.Int32BitWithFlag(object[i], index[i], point, preSize, 7, true); break;
          case (2): AiObjectBuilder.Int16BitWithFlag(object[i], index[i], point, preSize, 7, true); break;
          case (5): AiObjectBuilder.Int32BitWithTime(object[i], index[i], point, preSize, 7, true); break;
          case (6): AiObjectBuilder.Int16BitWithTime(object[i], index[i], point, preSize, 7, true); break;
        }
        break;
        case (23):
          switch (variation)
        {
          case (1): AiObjectBuilder.Int32BitWithFlag(object[i], index[i], point, preSize, 8, true); break;
          case (2): AiObjectBuilder.Int16BitWithFlag(object[i], index[i], point, preSize, 8, true); break;
          case (5): AiObjectBuilder.Int32BitWithTime(object[i], index[i], point, preSize, 8, true); break;
          case (6): AiObjectBuilder.Int16BitWithTime(object[i], index[i], point, preSize, 8, true); break;
        }
        break;
      }
    }
  }
}
