/*
 * Dispatches each decoded analog input object to the AiObjectBuilder method that matches its DNP3
 * group and variation, passing its point index, the shared proxy array and the prefix size. Groups
 * 30, 31, 32, 33 and 34 are tagged with object type codes 3, 4, 3, 4 and 5. The event groups 32
 * and 33 call the overloads that take an extra true argument. Any group or variation not listed is
 * skipped and updates nothing.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;

/**
 * Defines Analog Input Objects
 */
public class AnalogInput
{
  /**
   * object[i] and index[i] are read as a pair, so index needs at least object.length entries or
   * the loop throws ArrayIndexOutOfBoundsException. An empty object array updates nothing. The
   * group and variation apply to every object in the call.
   */
  public static void setAnalogInputs(int group, int variation, byte[][] object, final int[] index, int preSize, final BDnp3ProxyExt[] point)
  {
    for (int i = 0; i < object.length; i++)
    {
      switch (group)
      {
        // Group 30 variations 1 to 6 run from 32-bit and 16-bit integers with and without flags to
        // 32-bit and 64-bit floats with flags, all under type code 3.
        case(30):
          switch (variation)
          {
            case(1): AiObjectBuilder.Int32BitWithFlag( object[i], index[i], point, preSize, 3); break;
            case(2): AiObjectBuilder.Int16BitWithFlag( object[i], index[i], point, preSize, 3); break;
            case(3): AiObjectBuilder.Int32BitNoFlag( object[i], index[i], point, preSize, 3); break;
            case(4): AiObjectBuilder.Int16BitNoFlag( object[i], index[i], point, preSize, 3); break;
            case(5): AiObjectBuilder.Flt32WithFlag( object[i], index[i], point, preSize, 3); break;
            case(6): AiObjectBuilder.Flt64WithFlag( object[i], index[i], point, preSize, 3); break;
          }
          break;

        // Group 31 shares type code 4 with group 33. Its variations 3 and 4 use the WithTime
        // builders and 5 and 6 the NoFlag ones, an order that differs from group 30.
        case(31):
          switch (variation)
          {
            case(1): AiObjectBuilder.Int32BitWithFlag( object[i], index[i], point, preSize, 4); break;
            case(2): AiObjectBuilder.Int16BitWithFlag( object[i], index[i], point, preSize, 4); break;
            case(3): AiObjectBuilder.Int32BitWithTime( object[i], index[i], point, preSize, 4); break;
            case(4): AiObjectBuilder.Int16BitWithTime( object[i], index[i], point, preSize, 4); break;
            case(5): AiObjectBuilder.Int32BitNoFlag( object[i], index[i], point, preSize, 4); break;
            case(6): AiObjectBuilder.Int16BitNoFlag( object[i], index[i], point, preSize, 4); break;
            case(7): AiObjectBuilder.Flt32WithFlag( object[i], index[i], point, preSize, 4); break;
            case(8): AiObjectBuilder.Flt64WithFlag( object[i], index[i], point, preSize, 4); break;
          }
          break;

        // Group 32 reuses type code 3 from group 30 but adds the trailing true that the group 30
        // calls omit.
        case(32):
          switch(variation)
          {
            case(1): AiObjectBuilder.Int32BitWithFlag( object[i], index[i], point, preSize, 3, true); break;
            case(2): AiObjectBuilder.Int16BitWithFlag( object[i], index[i], point, preSize, 3, true); break;
            case(3): AiObjectBuilder.Int32BitWithTime( object[i], index[i], point, preSize, 3, true); break;
            case(4): AiObjectBuilder.Int16BitWithTime( object[i], index[i], point, preSize, 3, true); break;
            case(5): AiObjectBuilder.Flt32WithFlag( object[i], index[i], point, preSize, 3, true); break;
            case(6): AiObjectBuilder.Flt64WithFlag( object[i], index[i], point, preSize, 3, true); break;
            case(7): AiObjectBuilder.Flt32WithTime( object[i], index[i], point, preSize, 3, true); break;
            case(8): AiObjectBuilder.Flt64WithTime( object[i], index[i], point, preSize, 3, true); break;
          }
          break;
          
        case(33):
          switch (variation)
          {
            case(1): AiObjectBuilder.Int32BitWithFlag( object[i], index[i], point, preSize, 4, true); break;
            case(2): AiObjectBuilder.Int16BitWithFlag( object[i], index[i], point, preSize, 4, true); break;
            case(3): AiObjectBuilder.Int32BitWithTime( object[i], index[i], point, preSize, 4, true); break;
            case(4): AiObjectBuilder.Int16BitWithTime( object[i], index[i], point, preSize, 4, true); break;
            case(5): AiObjectBuilder.Flt32WithFlag( object[i], index[i], point, preSize, 4, true); break;
            case(6): AiObjectBuilder.Flt64WithFlag( object[i], index[i], point, preSize, 4, true); break;
            case(7): AiObjectBuilder.Flt32WithTime( object[i], index[i], point, preSize, 4, true); break;
            case(8): AiObjectBuilder.Flt64WithTime( object[i], index[i], point, preSize, 4, true); break;
          }
          break;
          
        // Group 34 uses code 5 and its own order: variation 1 is the 16-bit builder and 2 the
        // 32-bit one, the reverse of groups 30 to 33. Variation 3 is a 32-bit float without a
        // flag.
        case(34):
          switch(variation)
          {
            case(1): AiObjectBuilder.Int16BitNoFlag( object[i], index[i], point, preSize, 5); break;
            case(2): AiObjectBuilder.Int32BitNoFlag( object[i], index[i], point, preSize, 5); break;
            case(3): AiObjectBuilder.Flt32NoFlag( object[i], index[i], point, preSize, 5); break;
          }
          break;
      }
    }
  }
}
