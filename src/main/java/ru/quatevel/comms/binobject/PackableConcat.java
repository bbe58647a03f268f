/*
 * Packs each element in argument order and joins the outputs with Binary.concat, starting from
 * null. An empty or null array yields null, and an element's exception stops the loop.
 */
package ru.quatevel.comms.binobject;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;

public final class PackableConcat implements Packable {
	public PackableConcat(Packable... objects) {
		this.objects = objects;
	}

	@Override
	public Binary pack() throws BufferOverflowException, BufferPackException {
		if (objects == null) {
			return null;
		}
		Binary result = null;
		for (final Packable obj : objects) {
			result = Binary.concat(result, obj.pack());
		}
		return result;
	}

	final private Packable[] objects;
}
