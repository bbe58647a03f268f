/*
 * Gives objects both pack and unpack by delegating to the static helpers of the packable and
 * unpackable bases. A class can extend only one of those bases, so the shared logic lives in the
 * helpers. Subclasses supply newPacker, newUnpacker, packData and unpackData.
 */
package ru.quatevel.comms.binobject.generic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;

public abstract class AbstractGenericRepackableObject<PACKER extends BinaryPacker, UNPACKER extends BinaryUnpacker>
		implements GenericRepackableObject<PACKER, UNPACKER> {
	@Override
	public Binary pack() throws BufferOverflowException, BufferPackException {
		return AbstractGenericPackableObject.packObj(this);
	}

	@Override
	public void unpack(final Binary buf) throws BufferUnderflowException, BufferUnpackException {
		AbstractGenericUnpackableObject.unpackObj(this, buf);
	}
}
