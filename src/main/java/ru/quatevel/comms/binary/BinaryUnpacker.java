/*
 * Reads values in order from its own copy of a Binary in the given byte order. Each getter asks
 * need for its width first, which throws BufferUnderflowException without moving the position, so
 * after a failed read available still counts the same unread bytes.
 */
package ru.quatevel.comms.binary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Распаковщик значений из Binary в заданном порядке байтов. */
public class BinaryUnpacker {
	public BinaryUnpacker(final Binary buf, final ByteOrder order) {
		this.buf = ByteBuffer.wrap(buf.toByteArray()).order(order);
	}

	public int available() {
		return buf.remaining();
	}

	public int getInt8() throws BufferUnderflowException {
		// Sign-extended: byte 0xFF reads as -1, not 255; getInt16 likewise.
		return need(1).get();
	}

	public int getInt16() throws BufferUnderflowException {
		return need(2).getShort();
	}

	public int getInt32() throws BufferUnderflowException {
		return need(4).getInt();
	}

	public long getInt64() throws BufferUnderflowException {
		return need(8).getLong();
	}

	public Binary getBinary(final int length) throws BufferUnderflowException, BufferUnpackException {
		// A negative length is rejected before the array is allocated.
		if (length < 0) {
			throw new BufferUnpackException("negative length " + length);
		}
		final byte[] b = new byte[length];
		need(length).get(b);
		return new Binary(b);
	}

	/** Строка UTF-8 с длиной в 16 бит впереди. */
	public String getString() throws BufferUnderflowException, BufferUnpackException {
		// The prefix is masked to unsigned, so 0xFFFF means 65535 bytes rather than -1, matching
		// what putString writes.
		final int length = getInt16() & 0xFFFF;
		return new String(getBinary(length).toByteArray(), StandardCharsets.UTF_8);
	}

	private ByteBuffer need(final int n) throws BufferUnderflowException {
		if (buf.remaining() < n) {
			throw new BufferUnderflowException("need " + n + " bytes, available " + buf.remaining());
		}
		return buf;
	}

	private final ByteBuffer buf;
}
