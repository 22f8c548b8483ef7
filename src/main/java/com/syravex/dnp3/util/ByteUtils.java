/*
 * Static helpers that convert between byte arrays or streams and integers of 2, 4, 6 and 8 bytes
 * and floats of 2, 4 and 8 bytes, plus a hex dump, an ASCII reader and a 20-letter code built from
 * a string. Byte order for each integer reader and writer comes from the shared bigEndian flag.
 * Stream readers fill a small array with readNBytes and pass it to the array readers. Float
 * methods go through the int or long bit patterns.
 */
package com.syravex.dnp3.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteUtils
{
  /**
   * For bits 0..7 this sets one bit, e.g. setBit(0x01, 3) gives 0x09; bits 8..31 are dropped by
   * the byte cast and leave arg unchanged.
   */
  public static byte  setBit(byte arg, int bit)
  {
    return(byte)(arg | (1 << bit));
  }

  public static final void debug(byte[] b)
  {
    debug(b, 0, b.length);
  }

  /**
   * Prints each byte as unpadded lowercase hex followed by a dot, so {0x0A, 0xFF} prints "a.ff."
   * and a newline.
   */
  public static final void debug(byte[] b, int off, int len)
  {
    // len becomes the end index, so the loop covers off up to off+len-1.
    len += off;
    for (int x = off; x < len; x++)
    {
      // Masking with 0xFF keeps negative bytes from printing as ffffffxx.
      System.out.print(Integer.toHexString(b[x] & 0xFF));
      System.out.print((char)'.');
    }
    System.out.println();
  }


  // Derives a 20-letter code, grouped in fours by dashes, from the characters of s.
  public static byte[] getBytes(String s)
  {
    int len = s.length();
    int r[] = new int[20];
    int j;
    j=0;

    // n, the sum of all character codes, offsets which entry of set each character is multiplied
    // by.
    int n=0;
    for (int k=len; --k>=0; )
    {
      int Qi = s.charAt(k);
      n += Qi;
    }

    // Characters are taken from the end, the last one going into r[0], and wrap past r[19]; for
    // "AB", n = 131, so 'B' adds 66*set[6] to r[0] and 'A' adds 65*set[5] to r[1].
    for (int Pi, i=len; --i>=0; )
    {
      Pi = s.charAt(i);
      r[j] += Pi * set[(n + i) % 7];
      if (++j >= 20) j=0;
    }

    StringBuffer buf = new StringBuffer();
    j=0;
    // Slots are output from r[19] down to r[0], with a dash before letters 4, 8, 12 and 16, giving
    // five groups of four and 24 characters.
    for (int i=20; --i>=0; )
    {
      if (j > 0 && j % 4 == 0)
        buf.append((char)(45));

      // Each sum becomes a letter A..Z, and a slot that no character reached stays 0 and gives
      // 'A'.
      buf.append((char)((r[i] % 26)+65));
      j++;
    }
    // Encoded with the platform default charset.
    return buf.toString().getBytes();
  }


  /**
   * Each byte is cast straight to char, so bytes 0x80..0xFF become U+FF80..U+FFFF; len of 0 or
   * less gives an empty string.
   */
  public static String readAscii(byte[] buf, int off, int len)
  {
    StringBuffer sb = new StringBuffer();
    while (--len >= 0) {sb.append((char)buf[off++]);}
    return sb.toString();
  }


  public static float readFloat32(byte[] buf, int off)
  {
    // In little-endian order the bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
    int val = readInt32(buf, off);
    return Float.intBitsToFloat(val);
  }

  public static double readFloat64(byte[] buf, int off)
  {
    return Double.longBitsToDouble(readU64(buf, off));
  }

  public static float readFloat(InputStream in) throws IOException
  {
    int bits = readInt(in);
    return Float.intBitsToFloat(bits);
  }


  /**
   * Unsigned result 0..65535; in little-endian order the bytes 34 12 give 0x1234.
   */
  public static  int readIntU16(byte[] buf, int off)
  {
    return bigEndian ?
      ((buf[off++] & 255) << 8) | ((buf[off]  & 255) << 0) :
      ((buf[off++] & 255) << 0) | ((buf[off]  & 255) << 8);
  }

  /**
   * The top byte shifted into bit 31 makes the result signed, so FF FF FF FF gives -1.
   */
  public static  int readInt32(byte[] buf, int off)
  {
    return bigEndian ?
      ((buf[off++] & 255) << 24) | ((buf[off++] & 255) << 16) | ((buf[off++] & 255) << 8) | ((buf[off]  & 255) << 0) :
      ((buf[off++] & 255) << 0) | ((buf[off++] & 255) << 8) | ((buf[off++] & 255) << 16) | ((buf[off]  & 255) << 24);
  }

  public static  int readInt64(byte[] buf, int off)
  {
    return bigEndian ?
      ((buf[off  ] & 255) << 56) | ((buf[off  ] & 255) << 48) | ((buf[off  ] & 255) << 40) | ((buf[off  ] & 255) << 32) |
      ((buf[off++] & 255) << 24) | ((buf[off++] & 255) << 16) | ((buf[off++] & 255) << 8 ) | ((buf[off]   & 255) << 0 ) :
      ((buf[off++] & 255) << 0 ) | ((buf[off++] & 255) << 8 ) | ((buf[off++] & 255) << 16) | ((buf[off++] & 255) << 24) |
      ((buf[off++] & 255) << 32) | ((buf[off++] & 255) << 40) | ((buf[off++] & 255) << 48) | ((buf[off]   & 255) << 56);
  }

  /**
   * Reads until all four bytes are in; at the end of the stream, the unfilled bytes stay zero.
   */
  public static int readInt(InputStream in) throws IOException
  {
    byte b[] = new byte[4];
    in.readNBytes(b, 0, b.length);
    return readInt32(b,0);

  }


  /**
   * Gives the same result as readIntU16, and is the array form the stream reader below uses.
   */
  public static  int readU16(byte[] buf, int off)
  {
    return bigEndian ?
      ((buf[off++] & 255) << 8) | ((buf[off]  & 255) << 0) :
      ((buf[off++] & 255) << 0) | ((buf[off]  & 255) << 8);
  }

  /**
   * If only one byte remains in the stream, the second stays zero, so in little-endian order the
   * value is just that byte.
   */
  public static int readU16(InputStream in) throws IOException
  {
    byte[] b = new byte[2];
    in.readNBytes(b, 0, b.length);
    return readU16(b,0);
  }

  /**
   * Bytes are widened to long before shifting, so FF FF FF FF gives 4294967295, not -1.
   */
  public static long readU32(byte[] buf, int off)
  {
    return bigEndian ?
      ((long)(buf[off++] & 255) << 24) | ((long)(buf[off++] & 255) << 16) | ((long)(buf[off++] & 255) << 8) | ((long)(buf[off]  & 255) << 0) :
      ((long)(buf[off++] & 255) << 0) | ((long)(buf[off++] & 255) << 8) | ((long)(buf[off++] & 255) << 16) | ((long)(buf[off]  & 255) << 24);
  }

  /**
   * In little-endian order the byte at off+7 fills bits 56..63, so a value of 0x80 or more there
   * makes the result negative.
   */
  public static long readU64(byte[] buf, int off)
  {
    return bigEndian ?
      ((long)(buf[off  ] & 255) << 56) | ((long)(buf[off  ] & 255) << 48) | ((long)(buf[off++] & 255) << 40) |
      ((long)(buf[off++] & 255) << 32) | ((long)(buf[off++] & 255) << 24) | ((long)(buf[off++] & 255) << 16) |
      ((long)(buf[off++] & 255) << 8 ) | ((long)(buf[off]   & 255) << 0 ) :
      ((long)(buf[off++] & 255) << 0 ) | ((long)(buf[off++] & 255) << 8 ) | ((long)(buf[off++] & 255) << 16) |
      ((long)(buf[off++] & 255) << 24) | ((long)(buf[off++] & 255) << 32) | ((long)(buf[off++] & 255) << 40) |
      ((long)(buf[off++] & 255) << 48) | ((long)(buf[off]   & 255) << 56);
  }

  /**
   * As with readInt, bytes the stream lacks stay zero.
   */
  public static long readU32(InputStream in) throws IOException
  {
    byte[] b = new byte[4];
    in.readNBytes(b, 0, b.length);
    return readU32(b,0);

  }

  /**
   * Six bytes fill only bits 0..47, so the result is in 0..2^48-1; in little-endian order 01 00 00
   * 00 00 00 gives 1.
   */
  public static long readU48(byte[] buf, int off)
  {
    return bigEndian ?
      ((long)(buf[off++] & 255) << 40) | ((long)(buf[off++] & 255) << 32) | ((long)(buf[off++] & 255) << 24) |
      ((long)(buf[off++] & 255) << 16) | ((long)(buf[off++] & 255) << 8 ) | ((long)(buf[off]   & 255) << 0 ) :
      ((long)(buf[off++] & 255) << 0 ) | ((long)(buf[off++] & 255) << 8 ) | ((long)(buf[off++] & 255) << 16) |
      ((long)(buf[off++] & 255) << 24) | ((long)(buf[off++] & 255) << 32) | ((long)(buf[off]   & 255) << 40);
  }


  /**
   * Writes the IEEE 754 half-precision pattern: the mantissa is cut to 10 bits, values too small
   * for it give a signed zero and values too large for it an infinity.
   */
  public static void writeFloat16(float f, byte[] b, int off)
  {
    int bits = Float.floatToIntBits(f);
    // Moves the exponent from bias 127 to bias 15; 1.0f has exponent field 127, which becomes 15.
    int exp = ((bits >>> 23) & 0xFF) - 127 + 15;
    // The sign goes from bit 31 to bit 15 and mantissa bits 22..13 become bits 9..0, so 1.0f
    // writes 0x3C00 and -2.0f writes 0xC000.
    writeU16(((bits >>> 16) & 0x8000) | (exp <= 0 ? 0 : exp >= 31 ? 0x7C00 : (exp << 10) | ((bits >>> 13) & 0x3FF)), b, off);
  }

  public static void writeFloat32(float f, byte[] b, int off)
  {
    int bits = Float.floatToIntBits(f);
    // Writes the raw float bits, so readFloat32 at the same offset returns the same float.
    writeU32(bits, b, off);
  }

  public static void writeFloat64(float f, byte[] b, int off)
  {
    // The float widens exactly to double, so 1.0f writes the bits 0x3FF0000000000000.
    long bits = Double.doubleToLongBits(f);
    writeU64(bits, b, off);
  }

  public static void writeFloat(float f, OutputStream out) throws IOException
  {
    int bits = Float.floatToIntBits(f);
    writeInt(bits, out);
  }


  /**
   * Fills off..off+3; in little-endian order 0x12345678 is written as 78 56 34 12.
   */
  public static  void writeInt32(int v, byte[] buf, int off)
  {
    if (bigEndian)
    {
      buf[off++] = (byte)((v >>> 24) & 0xFF);
      buf[off++] = (byte)((v >>> 16) & 0xFF);
      buf[off++] = (byte)((v >>> 8)  & 0xFF);
      buf[off  ] = (byte)((v >>> 0)  & 0xFF);
    }
    else
    {
      buf[off++] = (byte)((v >>> 0)  & 0xFF);
      buf[off++] = (byte)((v >>> 8)  & 0xFF);
      buf[off++] = (byte)((v >>> 16) & 0xFF);
      buf[off  ] = (byte)((v >>> 24) & 0xFF);
    }
  }

  /**
   * Each value is masked to 0..255 and OutputStream.write(int) sends the low 8 bits.
   */
  public static void writeInt(int v, OutputStream out) throws IOException
  {
    if (bigEndian)
    {
      out.write((v >>> 24) & 0xFF);
      out.write((v >>> 16) & 0xFF);
      out.write((v >>> 8)  & 0xFF);
      out.write((v >>> 0) & 0xFF);
    }
    else
    {
      out.write((v >>> 0)  & 0xFF);
      out.write((v >>> 8)  & 0xFF);
      out.write((v >>> 16) & 0xFF);
      out.write((v >>> 24) & 0xFF);
    }
  }


  /**
   * Only the low 16 bits are kept; in little-endian order 0x12345 is written as 45 23.
   */
  public static void writeU16(int v, byte[] b, int off)
  {
    if (bigEndian)
    {
      b[off++] = (byte)((v >>> 8) & 0xFF);
      b[off  ] = (byte)((v >>> 0) & 0xFF);
    }
    else
    {
      b[off++] = (byte)((v >>> 0) & 0xFF);
      b[off  ] = (byte)((v >>> 8) & 0xFF);
    }
  }

  public static void writeU16(int v, OutputStream out) throws IOException
  {
    if (bigEndian)
    {
      out.write((v >>> 8) & 0xFF);
      out.write((v >>> 0) & 0xFF);
    }
    else
    {
      out.write((v >>> 0) & 0xFF);
      out.write((v >>> 8) & 0xFF);
    }
  }

  /**
   * Only the low 32 bits of the long are written, so values 2^31..2^32-1 from readU32 come back
   * unchanged.
   */
  public static void writeU32(long v, byte[] b, int off)
  {
    if (bigEndian)
    {
      b[off++] = (byte)((v >>> 24)  & 0xFF);
      b[off++] = (byte)((v >>> 16)  & 0xFF);
      b[off++] = (byte)((v >>> 8) & 0xFF);
      b[off  ] = (byte)((v >>> 0) & 0xFF);
    }
    else
    {
      b[off++] = (byte)((v >>> 0) & 0xFF);
      b[off++] = (byte)((v >>> 8) & 0xFF);
      b[off++] = (byte)((v >>> 16)   & 0xFF);
      b[off  ] = (byte)((v >>> 24)   & 0xFF);
    }
  }

  /**
   * The byte cast makes 0x80..0xFF negative, but write(int) keeps only the low 8 bits, so the
   * stream gets the same bytes as the array form.
   */
  public static void writeU32(long v, OutputStream out) throws IOException
  {
    if (bigEndian)
    {
      out.write((byte)((v >>> 24) & 0xFF));
      out.write((byte)((v >>> 16) & 0xFF));
      out.write((byte)((v >>> 8) & 0xFF));
      out.write((byte)((v >>> 0) & 0xFF));
    }
    else
    {
      out.write((byte)((v >>> 0) & 0xFF));
      out.write((byte)((v >>> 8) & 0xFF));
      out.write((byte)((v >>> 16) & 0xFF));
      out.write((byte)((v >>> 24) & 0xFF));
    }
  }

  /**
   * In little-endian order the least significant byte goes to off and the most significant to
   * off+7.
   */
  public static void writeU64(long v, byte[] b, int off)
  {
    if (bigEndian)
    {
      b[off++] = (byte)((v >>> 56)& 0xFF);
      b[off++] = (byte)((v >>> 48)& 0xFF);
      b[off++] = (byte)((v >>> 40)& 0xFF);
      b[off++] = (byte)((v >>> 32)& 0xFF);
      b[off++] = (byte)((v >>> 24)& 0xFF);
      b[off++] = (byte)((v >>> 16)& 0xFF);
      b[off++] = (byte)((v >>> 8) & 0xFF);
      b[off  ] = (byte)((v >>> 0) & 0xFF);
    }
    else
    {
      b[off++] = (byte)((v >>> 0) & 0xFF);
      b[off++] = (byte)((v >>> 8) & 0xFF);
      b[off++] = (byte)((v >>> 16)& 0xFF);
      b[off++] = (byte)((v >>> 24)& 0xFF);
      b[off++] = (byte)((v >>> 32)& 0xFF);
      b[off++] = (byte)((v >>> 40)& 0xFF);
      b[off++] = (byte)((v >>> 48)& 0xFF);
      b[off  ] = (byte)((v >>> 56)& 0xFF);
    }
  }

  /**
   * Multipliers for getBytes, indexed 0..6 by (n + i) % 7.
   */
  private static final byte set[] = new byte[]{(byte)53, (byte)13, (byte)3, (byte)41, (byte)23, (byte)17, (byte)37};
  /**
   * False selects least-significant-byte-first order.
   */
  private static boolean bigEndian = false;
}
