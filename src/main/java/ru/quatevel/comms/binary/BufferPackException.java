/*
 * A checked exception built from a message alone, with no cause.
 */
package ru.quatevel.comms.binary;

public final class BufferPackException extends Exception {
	public BufferPackException(String msg) {
		super(msg);
	}
}
