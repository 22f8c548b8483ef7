/*
 * Turns a numeric control status code into a fixed explanation and reports it as a write failure
 * on a matching proxy extension. setWriteFaultCode gets the text from getMessage and the target
 * from getExt, then calls writeFail. An unknown code still reports, with an empty message. When no
 * extension matches the index, nothing happens.
 */
package com.syravex.dnp3.util;

import com.syravex.dnp3.point.BDnp3ProxyExt;

import javax.baja.control.BNumericPoint;

public class StatusCodeFaults
{
  public static void setWriteFaultCode(int sc, int index, BDnp3ProxyExt[] point)
  {
    String msg = getMessage(sc);
    BDnp3ProxyExt ext = getExt(index, point);
    if (ext != null) {ext.writeFail(msg);}
  }

  public static String getMessage(int sc)
  {
    // Codes 1 through 12 each have a message; 0 and any other code give "".
    switch (sc)
    {
      case 5:  return ALREADY_ACTIVE;
      case 10: return AUTOMATION_INHIBIT;
      case 6:  return HARDWARE_ERROR;
      case 3:  return FORMAT_ERROR;
      case 7:  return LOCAL;
      case 4:  return NOT_SUPPORTED;
      case 9:  return NOT_AUTHORIZED;
      case 12: return OUT_OF_RANGE;
      case 2:  return NO_SELECT;
      case 11: return PROCESSING_LIMITED;
      case 1:  return TIMEOUT;
      case 8:  return TOO_MANY_OBJS;
      default: return "";
    }
  }

  /**
   * Returns the first extension whose address equals index, whose object type ordinal is 6 and
   * whose parent is a BNumericPoint. It returns null when none matches or the array is empty, and
   * a null entry would throw.
   */
  public static BDnp3ProxyExt getExt(int index, BDnp3ProxyExt[] ext)
  {
    for (int i = 0; i < ext.length; i++)
    {
      if (ext[i].getAddress() == index && ext[i].getObjectType().getEnum().getOrdinal() == 6 && ext[i].getParent() instanceof BNumericPoint)
        return ext[i];
    }
    return null;
  }

  /**
   * These are public, static and not final, so a reassignment anywhere changes what getMessage
   * returns from then on.
   */
  public static String TIMEOUT = "Request not accepted because the operate message was received after the arm timer timed out.  The arm timer was started when the select operation for the saem point was received.";

  public static String NO_SELECT = "Request not accepted because no previous matching select request exists.";

  public static String FORMAT_ERROR = "Request not accepted because there were formatting errors in the control request.";

  public static String NOT_SUPPORTED = "Request not accepted because a control operation is not supported for this point.";

  public static String ALREADY_ACTIVE = "Request not accepted because a control queue is full or the point is already active.";

  public static String HARDWARE_ERROR = "Request not accepted because of control hardware problems.";

  public static String LOCAL = "Request not accepted because Local/Remote switch is in Local position.";

  public static String TOO_MANY_OBJS = "Request not accepted because to many objects appeared in the same request.";

  public static String NOT_AUTHORIZED = "Request not accepted because of insufficient authorization.";

  public static String AUTOMATION_INHIBIT = "Request not accepted because it was prevented or inhibited by a local automation process.";

  public static String PROCESSING_LIMITED = "Request not accepted because the device cannot process any more activities than are presently in progress.";

  public static String OUT_OF_RANGE = "Request not accepted because the value is outside the acceptable range permitted for this point.";
}
