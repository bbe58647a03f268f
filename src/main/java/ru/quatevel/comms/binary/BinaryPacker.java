/*
 * Appends values in the given byte order to a growing stream, each adding exactly its width;
 * toBinary copies all bytes written so far and leaves the packer usable.
 */
package ru.quatevel.comms.binary;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Упаковщик значений в Binary в заданном порядке байтов. */
public class BinaryPacker {
	public BinaryPacker(final ByteOrder order) {
		this.order = order;
	}

	public void putInt8(final int v) {
		// Only the low 8 bits are written, so 300 is stored as 44 and -1 as 0xFF.
		out.write(v);
	}

	public void putInt16(final int v) {
		// Truncates likewise, to the low 16 bits.
		put(buffer(2).putShort((short) v));
	}

	public void putInt32(final int v) {
		put(buffer(4).putInt(v));
	}

	public void putInt64(final long v) {
		put(buffer(8).putLong(v));
	}

	public void putBinary(final Binary b) {
		out.writeBytes(b.toByteArray());
	}

	/** Строка UTF-8 с длиной в 16 бит впереди. */
	public void putString(final String s) throws BufferOverflowException {
		final byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The size is checked before anything is written, so a 70000-byte string leaves no partial
		// output.
		if (b.length > 0xFFFF) {
			throw new BufferOverflowException("string of " + b.length + " bytes does not fit 16-bit length");
		}
		putInt16(b.length);
		out.writeBytes(b);
	}

	public Binary toBinary() {
		return new Binary(out.toByteArray());
	}

	private ByteBuffer buffer(final int size) {
		return ByteBuffer.allocate(size).order(order);
	}

	private void put(final ByteBuffer b) {
		out.writeBytes(b.array());
	}

	private final ByteOrder order;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
}
