/*
 * Immutable byte sequence: every constructor fills a new array and toByteArray returns a clone, so
 * the instance never shares storage with a caller's array.
 */
package ru.quatevel.comms.binary;

/** Неизменяемая последовательность байтов. */
public final class Binary {
	public Binary() {
		this(new byte[0]);
	}

	public Binary(final byte[] buf) {
		this(buf, 0, buf.length);
	}

	/** Каждый элемент - беззнаковый байт (0..255). */
	public Binary(final int[] buf) {
		// Only the low 8 bits are kept, so 256 becomes 0 and 255 becomes byte -1.
		b = new byte[buf.length];
		for (int i = 0; i < buf.length; i++) {
			b[i] = (byte) buf[i];
		}
	}

	public Binary(final byte[] buf, final int offset, final int length) {
		// Example: a 4-byte array with offset 2 and length 3 is rejected.
		if (offset < 0 || length < 0 || offset + length > buf.length) {
			throw new IndexOutOfBoundsException("out of bounds");
		}
		b = new byte[length];
		System.arraycopy(buf, offset, b, 0, length);
	}

	public Binary(final Binary buf, final int offset, final int length) {
		this(buf.b, offset, length);
	}

	public int length() {
		return b.length;
	}

	public byte[] toByteArray() {
		return b.clone();
	}

	/** Байты в шестнадцатеричном виде через пробел, например "0A FF". */
	public String toHexString() {
		final StringBuilder s = new StringBuilder();
		for (final byte x : b) {
			if (s.length() > 0) {
				s.append(' ');
			}
			// A negative byte prints as its unsigned value, so -1 gives "FF".
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}

	/** Склеивает a и b; любой из них может быть null. */
	public static Binary concat(final Binary a, final Binary b) {
		if (a == null) {
			// With one side null the other is returned as it is, so concat(null, null) is null.
			return b;
		}
		if (b == null) {
			return a;
		}
		final byte[] buf = new byte[a.b.length + b.b.length];
		System.arraycopy(a.b, 0, buf, 0, a.b.length);
		System.arraycopy(b.b, 0, buf, a.b.length, b.b.length);
		return new Binary(buf);
	}

	private final byte[] b;
}
