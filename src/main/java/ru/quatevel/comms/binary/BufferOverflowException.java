/*
 * Thrown by BinaryPacker.putString for a string too long to write.
 */
package ru.quatevel.comms.binary;

public final class BufferOverflowException extends Exception {
	public BufferOverflowException(String msg) {
		super(msg);
	}
}
