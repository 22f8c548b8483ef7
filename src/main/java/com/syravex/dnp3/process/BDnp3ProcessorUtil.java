/*
 * Base component of the frame and message processors, holding the static byte helpers that they,
 * the receiver, the decoders and the discovery code share: frame sizes, bit splitting, array
 * joining and debug printing.
 */
package com.syravex.dnp3.process;

import com.syravex.dnp3.point.BDnp3ProxyExt;

import java.util.Arrays;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3ProcessorUtil
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3ProcessorUtil.class);

  /**
   * Whole frame size for a link length byte: the 10 header bytes, then the user data with two CRC
   * bytes per block of up to 16; 5 gives 10 and 255 gives 292.
   */
  public static int getMessageSize(int length)
  {
    int data = length - 5;
    return 10 + data + 2 * ((data + 15) / 16);
  }

  /**
   * The 8 bits of b, most significant first (index 0 is 0x80).
   */
  public static boolean[] byteToBits(byte b)
  {
    return intToBits(b);
  }

  /**
   * The low 8 bits of i, most significant first (index 0 is 0x80).
   */
  public static boolean[] intToBits(int i)
  {
    boolean[] bits = new boolean[8];
    for (int j = 0; j < 8; j++)
      bits[j] = (i & (0x80 >> j)) != 0;
    return bits;
  }

  /**
   * a followed by the first length bytes of b.
   */
  public static byte[] combine(byte[] a, byte[] b, int length)
  {
    byte[] ret = Arrays.copyOf(a, a.length + length);
    System.arraycopy(b, 0, ret, a.length, length);
    return ret;
  }

  public static int[] combine(int[] a, int[] b, int length)
  {
    int[] ret = Arrays.copyOf(a, a.length + length);
    System.arraycopy(b, 0, ret, a.length, length);
    return ret;
  }

  public static BDnp3ProxyExt[] combine(BDnp3ProxyExt[] a, BDnp3ProxyExt[] b, int length)
  {
    BDnp3ProxyExt[] ret = Arrays.copyOf(a, a.length + length);
    System.arraycopy(b, 0, ret, a.length, length);
    return ret;
  }

  /**
   * a followed by b from skip up to length; skip 1 drops the transport header of a later segment.
   */
  public static byte[] combine(int skip, byte[] a, byte[] b, int length)
  {
    byte[] ret = Arrays.copyOf(a, a.length + length - skip);
    System.arraycopy(b, skip, ret, a.length, length - skip);
    return ret;
  }

  /**
   * b without its first n bytes.
   */
  public static byte[] truncate(byte[] b, int n)
  {
    return Arrays.copyOfRange(b, n, b.length);
  }

  public static void printByteArray(String label, byte[] b, int len)
  {
    StringBuilder s = new StringBuilder(label);
    for (int i = 0; i < len; i++) s.append(' ').append(b[i]);
    System.out.println(s);
  }

  public static void printByteArrayToHex(String label, byte[] b, int len)
  {
    StringBuilder s = new StringBuilder(label);
    for (int i = 0; i < len; i++) s.append(String.format(" %02X", b[i] & 0xFF));
    System.out.println(s);
  }

  public static void printBitArray(String label, boolean[] b, int len)
  {
    StringBuilder s = new StringBuilder(label);
    for (int i = 0; i < len; i++) s.append(b[i] ? '1' : '0');
    System.out.println(s);
  }

  public static void printIntArray(String label, int[] b, int len)
  {
    StringBuilder s = new StringBuilder(label);
    for (int i = 0; i < len; i++) s.append(' ').append(b[i]);
    System.out.println(s);
  }
}
