/*
 * Appends written bytes to a shared Buffer, each write notifying its handler; write(int) keeps
 * only the low 8 bits through the byte cast.
 */
package ru.quatevel.comms.buffer;

import java.io.OutputStream;

public final class BufferOutputStream extends OutputStream {
	public BufferOutputStream(Buffer buf) {
		if (buf == null) {
			throw new NullPointerException("buffer must not be null");
		}
		this.buf = buf;
	}

	@Override
	public void write(int b) {
		assert buf != null;
		buf.push((byte) b);
	}

	@Override
	public void write(final byte[] b, final int offset, final int len) {
		assert buf != null;
		buf.push(b, offset, len);
	}

	private final Buffer buf;
}
