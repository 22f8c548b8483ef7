/*
 * Turns arbitrary strings into Niagara slot names. makeHistoryName strips the string to identifier
 * characters, adds a leading underscore when needed and caps the result at 40 characters.
 * makeValidName first tries the string as is, then escaped. Either method returns null when no
 * valid name results.
 */
package com.syravex.dnp3.util;

import javax.baja.naming.SlotPath;

public class StringUtils
{
  public static String makeHistoryName(String str)
  {
    StringBuffer buf = new StringBuffer(str);
    // Walks backward so a deletion doesn't shift characters still to be checked; "Zone 1-A"
    // becomes "Zone1A".
    for (int j = buf.length(); --j >= 0;)
      if (!Character.isJavaIdentifierPart(buf.charAt(j)))
        buf.deleteCharAt(j);

    // When every character was stripped, the escaped, trimmed original is used instead.
    if (buf.length() == 0)
      buf.append(SlotPath.escape(str.trim()));

    // An empty str trimmed and escaped stays empty, and the name is then "_".
    if (buf.length() == 0 || !Character.isJavaIdentifierStart(buf.charAt(0)))
      buf.insert(0, '_');

    String ret = buf.toString();

    if (!SlotPath.isValidName(ret))
      ret = SlotPath.escape(ret);

    // The 40-character cap comes after escaping, so the check that follows tests the shortened
    // text.
    if (ret.length() > 40)
      ret = ret.substring(0, 40);

    if (!SlotPath.isValidName(ret))
      return null;

    return ret;
  }

  public static String makeValidName(String str)
  {
    // Stripping happens only when neither the original nor its escaped form is valid.
    if (SlotPath.isValidName(str))
      return str;

    String tmp = SlotPath.escape(str);
    if (SlotPath.isValidName(tmp))
      return tmp;

    StringBuffer buf = new StringBuffer(str);
    for (int j = buf.length(); --j >= 0;)
      if (!Character.isJavaIdentifierPart(buf.charAt(j)))
        buf.deleteCharAt(j);

    // Unlike makeHistoryName, a string with no identifier characters gives null.
    if (buf.length() == 0)
      return null;

    if (!Character.isJavaIdentifierStart(buf.charAt(0)))
      buf.insert(0, '_');

    String ret = buf.toString();

    if (!SlotPath.isValidName(ret))
      ret = SlotPath.escape(ret);

    if (!SlotPath.isValidName(ret))
      return null;

    return ret;
  }
}
