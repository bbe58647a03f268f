/*
 * Holds a Binary as it is: unpack stores the given reference and pack returns it, so a round trip
 * gives back the same instance; the no-argument constructor starts with null.
 */
package ru.quatevel.comms.binobject;

import ru.quatevel.comms.binary.Binary;

public final class RepackableBinary implements Repackable {
	public RepackableBinary() {
		this.b = null;
	}

	public RepackableBinary(Binary b) {
		this.b = b;
	}

	public Binary get() {
		return b;
	}

	@Override
	public Binary pack() {
		return b;
	}

	@Override
	public void unpack(final Binary buf) {
		b = buf;
	}

	private Binary b;
}
