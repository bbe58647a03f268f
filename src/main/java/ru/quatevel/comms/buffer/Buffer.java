/*
 * Growable circular byte queue: push appends at the tail, while pop and skip remove from the head.
 * pos is the head's array index and size counts stored bytes, so data may wrap past the array end,
 * and copies split into two System.arraycopy calls. State access is synchronized; push, skip and
 * clear notify the handler after their synchronized block ends.
 */
package ru.quatevel.comms.buffer;

import ru.quatevel.comms.binary.Binary;

public final class Buffer {
	public Buffer() {
		this(4);
	}

	/**
	 * Zero is accepted: offset() avoids a modulo by zero, and the first push grows the array to
	 * exactly the needed size.
	 */
	public Buffer(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("invalid initial capacity: " + initialCapacity);
		}
		buf = new byte[initialCapacity];
	}

	/**
	 * Copies the bytes into a new array of exactly their length; a null array fails on buf.length.
	 */
	public Buffer(final byte[] buf) {
		this(buf.length);
		push(buf);
	}

	public synchronized int size() {
		return size;
	}

	public synchronized int capacity() {
		return buf.length;
	}

	/**
	 * Only grows; zero or negative requests are ignored, and the handler is not notified.
	 */
	public synchronized void reserve(final int capacity) {
		if (capacity > 0) {
			reserveCapacity(capacity);
		}
	}

	/**
	 * Copies the bytes in queue order without removing them, e.g. capacity 4, pos 3, size 2:
	 * part1Size min(1, 2) = 1 takes index 3, part2Size 1 takes index 0.
	 */
	public synchronized byte[] toByteArray() {
		final byte[] newBuf = new byte[size];

		assert pos <= buf.length;
		final int part1Size = Math.min(buf.length - pos, size);
		final int part2Size = size - part1Size;
		assert part1Size + part2Size == size;

		assert pos + part1Size <= buf.length;
		assert part2Size <= buf.length;
		System.arraycopy(buf, pos, newBuf, 0, part1Size);
		System.arraycopy(buf, 0, newBuf, part1Size, part2Size);

		return newBuf;
	}

	public Binary toBinary() {
		return new Binary(toByteArray());
	}

	public synchronized void setHandler(final BufferHandler handler) {
		this.handler = handler;
	}

	/**
	 * Grows first so the tail slot is free; with capacity 4, pos 2 and size 3, the byte lands at
	 * (2+3)%4 = 1.
	 */
	public void push(final byte b) {
		synchronized (this) {
			reserveCapacity(size + 1);

			assert size + 1 <= buf.length;
			final int pushPos = offset(size);

			assert pushPos < buf.length;
			buf[pushPos] = b;

			size += 1;
		}
		if (handler != null) {
			handler.handleBufferChanged(this);
		}
	}

	public void push(final byte[] b) {
		if (b != null) {
			push(b, 0, b.length);
		}
	}

	public void push(final Binary b) {
		if (b != null) {
			push(b.toByteArray());
		}
	}

	public void push(final byte[] b, int offset, int count) {
		// A null array with zero offset and count does nothing and notifies nobody; any other null
		// source is rejected.
		if ((b == null) && (offset == 0) && (count == 0)) {
			return;
		}

		if (b == null) {
			throw new IllegalArgumentException("source buf must not be null");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset must be positive");
		}
		if (count < 0) {
			throw new IllegalArgumentException("count must be positive");
		}
		if (offset + count > b.length) {
			throw new IndexOutOfBoundsException("out of bounds");
		}

		synchronized (this) {
			reserveCapacity(size + count);

			assert size + count <= buf.length;
			// The tail copy splits at the array end: with capacity 8, pos 6, size 1 and count 3,
			// dst1Pos is 7, dst1Size is 1, and 2 bytes go to indices 0 and 1.
			final int dst1Pos = offset(size);
			final int dst1Size = Math.min(buf.length - dst1Pos, count);
			final int dst2Size = count - dst1Size;
			assert dst1Size + dst2Size == count;

			assert dst1Pos + dst1Size <= buf.length;
			assert dst2Size <= buf.length;
			System.arraycopy(b, offset, buf, dst1Pos, dst1Size);
			System.arraycopy(b, offset + dst1Size, buf, 0, dst2Size);

			size += count;
		}
		if (handler != null) {
			handler.handleBufferChanged(this);
		}
	}

	public byte get() {
		return get(0);
	}

	public synchronized Binary getAll() {
		// This local array shadows the field; stored bytes stay in the buffer.
		final byte[] buf = new byte[size];
		get(0, size, buf);
		return new Binary(buf);
	}

	public synchronized byte get(int offset) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset must be positive");
		}
		if (offset >= size) {
			throw new IndexOutOfBoundsException("offset greter then size");
		}
		final int getPos = offset(offset);
		assert getPos < buf.length;
		return buf[getPos];
	}

	/**
	 * Offsets out of range, including one equal to size, give an empty new Binary() instead of
	 * throwing.
	 */
	public synchronized Binary getRest(final int offset) {
		if ((offset < 0) || (offset >= size)) {
			return new Binary();
		}
		final byte[] buf = new byte[size - offset];
		get(offset, size - offset, buf);
		return new Binary(buf);
	}

	public void get(final int offset, final int count, final byte[] dst) {
		get(offset, count, dst, 0);
	}

	public synchronized void get(int offset, int count, final byte[] dst, int dstOffset) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset must be positive");
		}
		if (count < 0) {
			throw new IllegalArgumentException("count must be positive");
		}
		if (dst == null) {
			throw new NullPointerException("dst must not be null");
		}
		if (dstOffset < 0) {
			throw new IllegalArgumentException("dst-offset must be positive");
		}

		if (offset + count > size) {
			throw new IndexOutOfBoundsException("out of bounds");
		}
		if (dstOffset + count > dst.length) {
			throw new IndexOutOfBoundsException("dst out of bounds");
		}

		final int src1Pos = offset(offset);
		final int src1Size = Math.min(buf.length - src1Pos, count);
		final int src2Size = count - src1Size;
		assert src1Size + src2Size == count;

		assert src1Pos + src1Size <= buf.length;
		assert src2Size <= buf.length;
		System.arraycopy(buf, src1Pos, dst, dstOffset, src1Size);
		System.arraycopy(buf, 0, dst, dstOffset + src1Size, src2Size);
	}

	/**
	 * Peek and skip run under one lock, so no other thread removes the head in between; an empty
	 * buffer throws.
	 */
	public synchronized byte pop() {
		final byte b = get();
		skip(1);
		return b;
	}

	public Binary popAll() {
		return pop(size);
	}

	public void pop(int count, byte[] dst) {
		pop(count, dst, 0);
	}

	/**
	 * If count exceeds size, get throws before anything is removed.
	 */
	public Binary pop(int count) {
		final byte[] buf = new byte[count];
		pop(count, buf);
		return new Binary(buf);
	}

	public synchronized void pop(int count, byte[] dst, int dstOffset) {
		get(0, count, dst, dstOffset);
		skip(count);
	}

	/**
	 * Drops bytes by moving pos forward modulo capacity; the array is left untouched.
	 */
	public void skip(int count) {
		if (count < 0) {
			throw new IllegalArgumentException("count must be positive");
		}

		synchronized (this) {
			if (count > size) {
				throw new IndexOutOfBoundsException("out of bounds");
			}
			pos = offset(count);
			size -= count;
		}
		if (handler != null) {
			handler.handleBufferChanged(this);
		}
	}

	public void skipAll() {
		clear();
	}

	/**
	 * Keeps the array and its capacity; old bytes are not zeroed.
	 */
	public void clear() {
		synchronized (this) {
			pos = 0;
			size = 0;
		}
		if (handler != null) {
			handler.handleBufferChanged(this);
		}
	}

	/**
	 * Maps an index counted from the head to an array index, wrapping modulo capacity; a
	 * zero-length array returns 0, avoiding division by zero.
	 */
	private int offset(final int index) {
		if (buf.length == 0) {
			return 0;
		}
		return (pos + index) % buf.length;
	}

	/**
	 * Grows to the larger of double capacity and the request, moving the head to index 0, e.g.
	 * capacity 4, pos 3, size 4, request 5: new length 8, buf[3] then buf[0..2].
	 */
	private void reserveCapacity(final int capacity) {
		assert capacity >= 0;
		if (capacity > buf.length) {
			final int newCapacity = Math.max(buf.length * 2, capacity);

			final byte[] newBuf = new byte[newCapacity];
			final int part1Size = Math.min(buf.length - pos, size);
			final int part2Size = size - part1Size;
			assert part1Size + part2Size == size;

			assert pos + part1Size <= buf.length;
			assert part2Size <= buf.length;
			System.arraycopy(buf, pos, newBuf, 0, part1Size);
			System.arraycopy(buf, 0, newBuf, part1Size, part2Size);
			buf = newBuf;
			pos = 0;
		}
	}

	private BufferHandler handler = null;
	private byte[] buf;
	/**
	 * Array index of the oldest byte.
	 */
	private int pos = 0;
	private int size = 0;
}
