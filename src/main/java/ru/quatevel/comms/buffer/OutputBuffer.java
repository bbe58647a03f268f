/*
 * Collects bytes written to its stream in a growable Buffer; toByteArray copies them in write
 * order without removing them, and reserve only grows capacity.
 */
package ru.quatevel.comms.buffer;

import java.io.OutputStream;

public final class OutputBuffer {
	public OutputBuffer() {
		buf = new Buffer();
		os = new BufferOutputStream(buf);
	}

	public OutputBuffer(int initialCapacity) {
		buf = new Buffer(initialCapacity);
		os = new BufferOutputStream(buf);
	}

	public int size() {
		return buf.size();
	}

	public void reserve(int capacity) {
		buf.reserve(capacity);
	}

	public byte[] toByteArray() {
		return buf.toByteArray();
	}

	public OutputStream getOutputStream() {
		assert os != null;
		return os;
	}

	private final Buffer buf;
	private final BufferOutputStream os;
}
