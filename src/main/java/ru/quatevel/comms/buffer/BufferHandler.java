package ru.quatevel.comms.buffer;

/**
 * Override handleBufferChanged to react after each push, skip or clear; the default does nothing.
 */
public abstract class BufferHandler {
	public void handleBufferChanged(final Buffer b) {
		// This method intentionally left blank
	}
}
