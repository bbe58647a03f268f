/*
 * Wraps an existing Binary as a Packable; pack returns that same reference.
 */
package ru.quatevel.comms.binobject;

import ru.quatevel.comms.binary.Binary;

public final class PackableBinary implements Packable {
	public PackableBinary(Binary b) {
		this.b = b;
	}

	@Override
	public Binary pack() {
		return b;
	}

	private final Binary b;
}
