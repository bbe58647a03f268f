/*
 * Thrown by BinaryUnpacker.getBinary for a negative length; may carry a cause.
 */
package ru.quatevel.comms.binary;

public final class BufferUnpackException extends Exception {
	public BufferUnpackException(String msg) {
		super(msg);
	}

	public BufferUnpackException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
