/*
 * Routes decoded analog output objects of groups 40 to 43 to the AiObjectBuilder method for their
 * variation, all under object type code 6. Groups 41 and 43 carry a status byte; when it is
 * nonzero, the point gets a write fault through StatusCodeFaults and no value is decoded. Groups
 * 42 and 43 call the overloads with a trailing true. Unlisted groups or variations leave the
 * points unchanged.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.util.StatusCodeFaults;

public class AnalogOutput
{
  public static void setAnalogOutputs(int group, int variation, byte[][] object, final int[] index, int preSize, final BDnp3ProxyExt[] point)
  {
    for (int i = 0; i < object.length; i++)
    {
      switch(group)
      {
        case(40):
          switch(variation)
          {
            case(1): AiObjectBuilder.Int32BitWithFlag(object[i], index[i], point, preSize, 6); break;
            case(2): AiObjectBuilder.Int16BitWithFlag(object[i], index[i], point, preSize, 6); break;
            case(3): AiObjectBuilder.Flt32WithFlag(object[i], index[i], point, preSize, 6); break;
            case(4): AiObjectBuilder.Flt64WithFlag(object[i], index[i], point, preSize, 6); break;
          }
          break;

        case(41):
          // For group 41 the status code is the last byte of the object. The 0xFF mask turns a
          // byte such as -128 into 128 rather than a negative int.
          int sc = 0xFF & object[i][object[i].length-1];
          if(sc != 0)
          {
            StatusCodeFaults.setWriteFaultCode(sc, index[i], point);
            // This break leaves the group switch, so the variation switch is skipped and the loop
            // moves on to the next object.
            break;
          }
          switch(variation)
          {
            case(1): AiObjectBuilder.Int32BitNoFlag(object[i], index[i], point, preSize, 6); break;
            case(2): AiObjectBuilder.Int16BitNoFlag(object[i], index[i], point, preSize, 6); break;
            case(3): AiObjectBuilder.Flt32NoFlag(object[i], index[i], point, preSize, 6); break;
            case(4): AiObjectBuilder.Flt64NoFlag(object[i], index[i], point, preSize, 6); break;
          }
          break;

        case(42):
          switch(variation)
          {
            case(1): AiObjectBuilder.Int32BitWithFlag( object[i], index[i], point, preSize, 6, true); break;
            case(2): AiObjectBuilder.Int16BitWithFlag( object[i], index[i], point, preSize, 6, true); break;
            case(3): AiObjectBuilder.Int32BitWithTime( object[i], index[i], point, preSize, 6, true); break;
            case(4): AiObjectBuilder.Int16BitWithTime( object[i], index[i], point, preSize, 6, true); break;
            case(5): AiObjectBuilder.Flt32WithFlag( object[i], index[i], point, preSize, 6, true); break;
            case(6): AiObjectBuilder.Flt64WithFlag( object[i], index[i], point, preSize, 6, true); break;
            case(7): AiObjectBuilder.Flt32WithTime( object[i], index[i], point, preSize, 6, true); break;
            case(8): AiObjectBuilder.Flt64WithTime( object[i], index[i], point, preSize, 6, true); break;
          }
          break;

        case(43):
          // Group 43 holds its status byte right after the prefix, at index preSize. The name sc2
          // is needed because all cases of one switch share a single scope with sc.
          int sc2 = 0xFF & object[i][preSize];
          if (sc2 != 0)
          {
            StatusCodeFaults.setWriteFaultCode(sc2, index[i], point);
            break;
          }
          switch(variation)
          {
            // preSize + 1 counts the status byte as part of the prefix handed to the builder; a
            // prefix of 2 is passed as 3.
            case(1): AiObjectBuilder.Int32BitNoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(2): AiObjectBuilder.Int16BitNoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(3): AiObjectBuilder.Int32BitWithTimeNoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(4): AiObjectBuilder.Int16BitWithTimeNoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(5): AiObjectBuilder.Flt32NoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(6): AiObjectBuilder.Flt64NoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(7): AiObjectBuilder.Flt32WithTimeNoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
            case(8): AiObjectBuilder.Flt64WithTimeNoFlag( object[i], index[i], point, preSize + 1, 6, true); break;
          }
          break;
      }
    }
  }
}
