/*
 * Checks the static helpers in the util package. Crc.calcCrc16 is compared against a local bitwise
 * reference, BCD conversion is tested for values 0 to 99 in both directions, and signed and
 * unsigned byte, short and int are converted both ways, including rejection of out-of-range input.
 */
package ru.quatevel.comms.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

class UtilTest {
	/** Bitwise CRC-16/ARC: reflected polynomial 0xA001, initial value 0. */
	private static int crc16Arc(byte[] data) {
		// Each byte is XORed into the low eight bits and then shifted out one bit at a time,
		// XORing in the polynomial whenever a 1 bit drops off.
		int crc = 0;
		for (byte b : data) {
			crc ^= b & 0xFF;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	@Test
	void crc16MatchesArcAlgorithm() {
		// 0xBB3D is the well-known CRC-16/ARC check value for "123456789". Empty input returns the
		// initial value 0.
		assertEquals(0xBB3D, Crc.calcCrc16("123456789".getBytes(StandardCharsets.US_ASCII)));
		assertEquals(0, Crc.calcCrc16(new byte[0]));
		for (int b = 0; b < 256; b++) {
			assertEquals(crc16Arc(new byte[] {(byte) b}), Crc.calcCrc16(new byte[] {(byte) b}), "byte " + b);
		}
		byte[] data = new byte[1000];
		// The fixed seed 1 keeps the random data the same on every run.
		new Random(1).nextBytes(data);
		assertEquals(crc16Arc(data), Crc.calcCrc16(data));
	}

	@Test
	void bcdConvertsBothWays() {
		// Each decimal digit takes a nibble, so 42 becomes 0x42.
		assertEquals(0x42, Bcd.byteToBcdByte(42));
		assertEquals(0x99, Bcd.byteToBcdByte(99));
		for (int v = 0; v <= 99; v++) {
			assertEquals(v, Bcd.bcdByteToByte(Bcd.byteToBcdByte(v)));
		}
		for (int bad : new int[] {-1, 100}) {
			assertThrows(IllegalArgumentException.class, () -> Bcd.byteToBcdByte(bad));
		}
		// 0x0A and 0x1F have a low nibble above 9, 0xA0 has a high nibble above 9, and 0x100 does
		// not fit in a byte.
		for (int bad : new int[] {0x0A, 0xA0, 0x1F, 0x100}) {
			assertThrows(IllegalArgumentException.class, () -> Bcd.bcdByteToByte(bad));
		}
	}

	@Test
	void unsignedConvertsBothWays() {
		// The same bits are read as unsigned: byte -1 is 255, short -1 is 65535 and int -1 is
		// 4294967295.
		assertEquals(255, Unsigned.byteToUnsignedByte((byte) -1));
		assertEquals(127, Unsigned.byteToUnsignedByte((byte) 127));
		assertEquals((byte) -128, Unsigned.unsignedByteToByte(128));
		assertEquals(65535, Unsigned.shortToUnsignedShort((short) -1));
		assertEquals((short) -32768, Unsigned.unsignedShortToShort(32768));
		assertEquals(4294967295L, Unsigned.intToUnsignedInt(-1));
		assertEquals(Integer.MIN_VALUE, Unsigned.unsignedIntToInt(2147483648L));
		// Values outside the unsigned range of the target type, including negatives, are rejected.
		assertThrows(IllegalArgumentException.class, () -> Unsigned.unsignedByteToByte(256));
		assertThrows(IllegalArgumentException.class, () -> Unsigned.unsignedByteToByte(-1));
		assertThrows(IllegalArgumentException.class, () -> Unsigned.unsignedShortToShort(65536));
		assertThrows(IllegalArgumentException.class, () -> Unsigned.unsignedIntToInt(4294967296L));
		assertThrows(IllegalArgumentException.class, () -> Unsigned.unsignedIntToInt(-1));
	}
}
