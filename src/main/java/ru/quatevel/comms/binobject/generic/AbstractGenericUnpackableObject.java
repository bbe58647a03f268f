/*
 * Implements unpack as three steps: build an unpacker over the input, let unpackData read from it,
 * then check what is left.
 */
package ru.quatevel.comms.binobject.generic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;

public abstract class AbstractGenericUnpackableObject<UNPACKER extends BinaryUnpacker> implements
		GenericUnpackableObject<UNPACKER> {
	@Override
	public void unpack(final Binary buf) throws BufferUnderflowException, BufferUnpackException {
		unpackObj(this, buf);
	}

	public static <UNPACKER extends BinaryUnpacker> void unpackObj(final GenericUnpackableObject<UNPACKER> obj,
	                                                               final Binary buf) throws BufferUnderflowException,
			BufferUnpackException {
		assert obj != null;
		final UNPACKER u = obj.newUnpacker(buf);
		obj.unpackData(u);
		// With assertions enabled, a nonzero available() after unpackData raises AssertionError;
		// with assertions disabled, no check runs.
		assert u.available() == 0;
	}
}
