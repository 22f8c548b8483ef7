/*
 * The DNP3 link-layer CRC-16: polynomial 0x3D65 taken bit-reversed (0xA6BC), starting from zero,
 * inverted at the end and sent low byte first. The header and each data block of a frame carry one.
 */
package com.syravex.dnp3.util;

import java.util.Arrays;

public class Crc
{
  /**
   * The two CRC bytes, low byte first, of len bytes of b from off.
   */
  public static byte[] crc(byte[] b, int off, int len)
  {
    int crc = 0;
    for (int i = off; i < off + len; i++)
    {
      crc ^= b[i] & 0xFF;
      for (int j = 0; j < 8; j++)
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA6BC : crc >>> 1;
    }
    crc = ~crc & 0xFFFF;
    return new byte[] { (byte)crc, (byte)(crc >>> 8) };
  }

  /**
   * The bytes followed by their CRC.
   */
  public static byte[] addCrcData(byte[] b)
  {
    byte[] ret = Arrays.copyOf(b, b.length + 2);
    System.arraycopy(crc(b, 0, b.length), 0, ret, b.length, 2);
    return ret;
  }

  /**
   * True when the last two bytes are the CRC of the bytes before them.
   */
  public static boolean crcCheck(byte[] b)
  {
    if (b == null || b.length < 2) return false;
    byte[] c = crc(b, 0, b.length - 2);
    return c[0] == b[b.length - 2] && c[1] == b[b.length - 1];
  }
}
