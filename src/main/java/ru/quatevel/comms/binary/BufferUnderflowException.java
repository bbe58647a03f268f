/*
 * Thrown by BinaryUnpacker when fewer bytes remain than a value needs.
 */
package ru.quatevel.comms.binary;

public final class BufferUnderflowException extends Exception {
	public BufferUnderflowException(String msg) {
		super(msg);
	}
}
