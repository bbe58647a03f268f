/*
 * Splits packing into a packer factory and a step that writes fields; the generic base combines
 * them into pack.
 */
package ru.quatevel.comms.binobject.generic;

import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;
import ru.quatevel.comms.binobject.Packable;

/** Упаковываемый объект. */
public interface GenericPackableObject<PACKER extends BinaryPacker> extends Packable {
	/**
	 * Writes this object's fields into p, which newPacker has just built.
	 */
	void packData(final PACKER p) throws BufferOverflowException, BufferPackException;

	PACKER newPacker();
}
