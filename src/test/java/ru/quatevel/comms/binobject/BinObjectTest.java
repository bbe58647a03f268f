/*
 * Checks the binary packing library: Rec, an AbstractRepackableObject, packed in both byte orders
 * and unpacked back; concatenation of packable pieces; and the exceptions for short or malformed
 * input and oversized strings. Rec packs one field of each integer width plus a string, so a
 * single buffer shows every encoding.
 */
package ru.quatevel.comms.binobject;

import static java.nio.ByteOrder.BIG_ENDIAN;
import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import ru.quatevel.comms.binary.*;

class BinObjectTest {
	static class Rec extends AbstractRepackableObject {
		int a, b, c;
		long d;
		String s;

		Rec(ByteOrder order) {
			super(order);
		}

		@Override
		public void packData(BinaryPacker p) throws BufferOverflowException {
			p.putInt8(a);
			p.putInt16(b);
			p.putInt32(c);
			p.putInt64(d);
			p.putString(s);
		}

		@Override
		public void unpackData(BinaryUnpacker u) throws BufferUnderflowException, BufferUnpackException {
			a = u.getInt8();
			b = u.getInt16();
			c = u.getInt32();
			d = u.getInt64();
			s = u.getString();
		}
	}

	static Rec rec(ByteOrder order) {
		Rec r = new Rec(order);
		r.a = 0x7F;
		r.b = -2;
		r.c = 0x01020304;
		r.d = 0x0102030405060708L;
		r.s = "aЖ";
		return r;
	}

	@Test
	void packsAndUnpacksByByteOrder() throws Exception {
		// Big-endian fields come in order: 7F for a, FF FE for b = -2, then c and d. The string
		// follows as a 16-bit byte count of 3 and its UTF-8 bytes, since Ж takes two.
		// Little-endian reverses each integer, including the count.
		assertEquals("7F FF FE 01 02 03 04 01 02 03 04 05 06 07 08 00 03 61 D0 96",
				rec(BIG_ENDIAN).pack().toHexString());
		assertEquals("7F FE FF 04 03 02 01 08 07 06 05 04 03 02 01 03 00 61 D0 96",
				rec(LITTLE_ENDIAN).pack().toHexString());
		for (ByteOrder order : new ByteOrder[] {BIG_ENDIAN, LITTLE_ENDIAN}) {
			Rec r = new Rec(order);
			r.unpack(rec(order).pack());
			assertEquals(0x7F, r.a);
			assertEquals(-2, r.b);
			assertEquals(0x01020304, r.c);
			assertEquals(0x0102030405060708L, r.d);
			assertEquals("aЖ", r.s);
		}
	}

	@Test
	void concatenatesPackables() throws Exception {
		Packable le16 = new AbstractPackableObject(LITTLE_ENDIAN) {
			@Override
			public void packData(BinaryPacker p) {
				p.putInt16(0x0102);
			}
		};
		RepackableBinary rb = new RepackableBinary();
		Binary tail = new Binary(new int[] {0xAA, 0xBB});
		rb.unpack(tail);
		// Unpacking keeps the given Binary, so packing returns that same instance.
		assertSame(tail, rb.pack());
		Packable all = new PackableConcat(new PackableBinary(new Binary(new int[] {0x00, 0xFF})), le16,
				new PackableConcat(rb, new PackableBinary(new Binary())));
		// Pieces pack in order, nested concats flatten, and the empty Binary adds nothing; le16
		// keeps its own little-endian order, giving 02 01.
		assertEquals("00 FF 02 01 AA BB", all.pack().toHexString());
	}

	@Test
	void rejectsShortOrMalformedData() {
		// Four bytes cover a and b but not c, so unpacking fails at the int32.
		assertThrows(BufferUnderflowException.class, () -> new Rec(BIG_ENDIAN).unpack(new Binary(new int[] {1, 0, 2, 0})));
		Unpackable int32 = new AbstractUnpackableObject(BIG_ENDIAN) {
			@Override
			public void unpackData(BinaryUnpacker u) throws BufferUnderflowException {
				u.getInt32();
			}
		};
		assertThrows(BufferUnderflowException.class, () -> int32.unpack(new Binary(new int[] {1, 2, 3})));
		// The length prefix says 5 but only 2 bytes follow.
		BinaryUnpacker strTooLong = new BinaryUnpacker(new Binary(new int[] {0, 5, 'a', 'b'}), BIG_ENDIAN);
		assertThrows(BufferUnderflowException.class, strTooLong::getString);
		BinaryUnpacker u = new BinaryUnpacker(new Binary(new int[] {1}), BIG_ENDIAN);
		// A negative count fails as malformed with BufferUnpackException, while a count beyond the
		// one byte left fails as underflow.
		assertThrows(BufferUnpackException.class, () -> u.getBinary(-1));
		assertThrows(BufferUnderflowException.class, () -> u.getBinary(2));
		// 0x10000 bytes is one more than a 16-bit length can hold, so packing the string
		// overflows.
		assertThrows(BufferOverflowException.class, () -> new BinaryPacker(BIG_ENDIAN).putString("x".repeat(0x10000)));
	}
}
