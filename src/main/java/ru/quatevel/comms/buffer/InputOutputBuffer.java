/*
 * Joins an output stream and an input stream through one shared Buffer: bytes written become
 * readable in write order, and the handler hears every push, skip or clear.
 */
package ru.quatevel.comms.buffer;

import java.io.InputStream;
import java.io.OutputStream;

public final class InputOutputBuffer {
	public InputOutputBuffer() {
		buf = new Buffer();
		is = new BufferInputStream(buf);
		os = new BufferOutputStream(buf);
	}

	public InputStream getInputStream() {
		assert is != null;
		return is;
	}

	public OutputStream getOutputStream() {
		assert os != null;
		return os;
	}

	public int getBufferSize() {
		return buf.size();
	}

	public void setBufferHandler(final BufferHandler handler) {
		buf.setHandler(handler);
	}

	private final Buffer buf;
	private final BufferInputStream is;
	private final BufferOutputStream os;
}
