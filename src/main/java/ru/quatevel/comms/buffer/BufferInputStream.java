/*
 * Reads a shared Buffer as an InputStream. With no mark, each read consumes bytes at once. With a
 * mark, reads only move pos past the head so reset can return to it, until reading past the mark
 * limit consumes all read bytes and drops the mark. -1 only means the buffer is empty now.
 */
package ru.quatevel.comms.buffer;

import java.io.IOException;
import java.io.InputStream;

public final class BufferInputStream extends InputStream {
	public BufferInputStream(Buffer buf) {
		if (buf == null) {
			throw new NullPointerException("buffer must not be null");
		}
		this.buf = buf;
	}

	@Override
	public synchronized int read() {
		assert buf != null;
		if (pos + 1 > buf.size()) {
			return -1;
		}
		final byte b = buf.get(pos);
		advance(1);
		// Masking maps the signed byte to 0..255, so -1 stays free for end of data.
		return b & 0xFF;
	}

	@Override
	public synchronized int read(final byte[] b, final int offset, int len) {
		assert buf != null;
		if (len <= 0) {
			return 0;
		}
		final int count = Math.min(buf.size() - pos, len);
		if (count <= 0) {
			return -1;
		}
		buf.get(pos, count, b, offset);
		advance(count);
		return count;
	}

	@Override
	public synchronized long skip(final long n) {
		final int count = (int) Math.min(buf.size() - pos, n);
		if (count <= 0) {
			return 0;
		}
		advance(count);
		return count;
	}

	@Override
	public synchronized int available() {
		return buf.size() - pos;
	}

	@Override
	public synchronized void mark(final int readlimit) {
		if (marked) {
			buf.skip(pos);
			pos = 0;
		}
		marked = true;
		markLimit = readlimit;
	}

	@Override
	public synchronized void reset() throws IOException {
		if (marked) {
			marked = false;
			markLimit = 0;
			pos = 0;
		}
		else {
			throw new IOException("mark not been called or mark limit reached");
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	/**
	 * e.g. mark(4) then four single reads leave pos 4; a fifth exceeds 4, so five bytes are
	 * skipped and the mark ends.
	 */
	private void advance(final int count) {
		if (marked) {
			if (pos + count <= markLimit) {
				pos += count;
			}
			else {
				buf.skip(pos + count);
				marked = false;
				markLimit = 0;
				pos = 0;
			}
		}
		else {
			buf.skip(count);
		}
	}

	private final Buffer buf;
	private boolean marked = false;
	private int markLimit = 0;
	private int pos = 0;
}
