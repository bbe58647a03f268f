/*
 * Implements pack as three steps: get a packer from newPacker, let packData write into it, then
 * return its bytes. The static packObj lets classes with another base reuse these steps.
 */
package ru.quatevel.comms.binobject.generic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;

public abstract class AbstractGenericPackableObject<PACKER extends BinaryPacker> implements
		GenericPackableObject<PACKER> {
	@Override
	public Binary pack() throws BufferOverflowException, BufferPackException {
		return packObj(this);
	}

	public static <PACKER extends BinaryPacker> Binary packObj(final GenericPackableObject<PACKER> obj)
			throws BufferOverflowException, BufferPackException {
		// Checked only with assertions enabled; otherwise a null obj fails at newPacker with
		// NullPointerException.
		assert obj != null;
		final PACKER p = obj.newPacker();
		obj.packData(p);
		return p.toBinary();
	}
}
