/*
 * Keeps the Binary passed to unpack unchanged; get returns it, or null before any unpack.
 */
package ru.quatevel.comms.binobject;

import ru.quatevel.comms.binary.Binary;

public final class UnpackableBinary implements Unpackable {
	public Binary get() {
		return b;
	}

	@Override
	public void unpack(final Binary buf) {
		b = buf;
	}

	private Binary b = null;
}
