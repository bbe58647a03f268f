/*
 * Splits unpacking into an unpacker factory over the input Binary and a step that reads fields.
 */
package ru.quatevel.comms.binobject.generic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.Unpackable;

/** Распаковываемый объект. */
public interface GenericUnpackableObject<UNPACKER extends BinaryUnpacker> extends Unpackable {
	/**
	 * Reads this object's fields from u, which newUnpacker has just built.
	 */
	void unpackData(final UNPACKER u) throws BufferUnderflowException, BufferUnpackException;

	UNPACKER newUnpacker(final Binary buf);
}
