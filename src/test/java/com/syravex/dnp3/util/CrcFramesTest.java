package com.syravex.dnp3.util;

import static com.syravex.dnp3.util.FrameKit.hex;
import static org.junit.jupiter.api.Assertions.*;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.process.BDnp3ProcessorUtil;

import org.junit.jupiter.api.Test;

class CrcFramesTest
{
  @Test
  void crcOfKnownFramesAndCorruptedBlocks()
  {
    // the standard link frame 05 64 05 C0 01 00 00 04 carries E9 21, low byte first
    assertArrayEquals(hex("E9 21"), Crc.crc(hex("05 64 05 C0 01 00 00 04"), 0, 8));
    assertArrayEquals(hex("05 64 05 C0 01 00 00 04 E9 21"), Crc.addCrcData(hex("05 64 05 C0 01 00 00 04")));
    // off and len pick the bytes: the same header inside a longer array
    assertArrayEquals(hex("E9 21"), Crc.crc(hex("FF 05 64 05 C0 01 00 00 04 FF"), 1, 8));
    assertTrue(Crc.crcCheck(hex("05 64 05 C0 01 00 00 04 E9 21")));
    assertFalse(Crc.crcCheck(hex("05 64 05 C0 01 00 00 05 E9 21")));
    assertFalse(Crc.crcCheck(hex("05 64 05 C0 01 00 00 04 21 E9")));
    assertFalse(Crc.crcCheck(hex("E9")));
  }

  @Test
  void frameSizesAndDataBlocks()
  {
    // 10 header bytes, then per block of up to 16 user bytes two CRC bytes
    assertEquals(10, BDnp3ProcessorUtil.getMessageSize(5));
    assertEquals(13, BDnp3ProcessorUtil.getMessageSize(6));
    assertEquals(28, BDnp3ProcessorUtil.getMessageSize(21));
    assertEquals(31, BDnp3ProcessorUtil.getMessageSize(22));
    assertEquals(292, BDnp3ProcessorUtil.getMessageSize(255));
    // the device splits user data into CRC'd blocks of 16: 20 bytes give 16+2 and 4+2
    byte[] data = new byte[20];
    for (int i = 0; i < 20; i++) data[i] = (byte)i;
    byte[] blocks = BDnp3Device.addCrcData(data);
    assertEquals(24, blocks.length);
    assertTrue(Crc.crcCheck(java.util.Arrays.copyOfRange(blocks, 0, 18)));
    assertArrayEquals(Crc.addCrcData(hex("10 11 12 13")), java.util.Arrays.copyOfRange(blocks, 18, 24));
    assertEquals(0, BDnp3Device.addCrcData(new byte[0]).length);
  }
}
