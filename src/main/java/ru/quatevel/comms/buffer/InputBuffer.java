/*
 * Copies the given bytes into a private Buffer and exposes them through a stream that consumes
 * them as they are read.
 */
package ru.quatevel.comms.buffer;

import java.io.InputStream;

public final class InputBuffer {
	public InputBuffer(final byte[] b) {
		if (b == null) {
			throw new NullPointerException("buf must not be null");
		}
		buf = new Buffer(b);
		is = new BufferInputStream(buf);
	}

	public InputStream getInputStream() {
		assert is != null;
		return is;
	}

	private final Buffer buf;
	private final BufferInputStream is;
}
