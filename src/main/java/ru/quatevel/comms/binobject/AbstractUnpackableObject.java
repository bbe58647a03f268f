/*
 * Base for unpackable objects that read through a BinaryUnpacker over the given Binary, using a
 * byte order fixed at construction; subclasses supply unpackData.
 */
package ru.quatevel.comms.binobject;

import java.nio.ByteOrder;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binobject.generic.AbstractGenericUnpackableObject;

public abstract class AbstractUnpackableObject extends AbstractGenericUnpackableObject<BinaryUnpacker> {
	public AbstractUnpackableObject(ByteOrder order) {
		this.order = order;
	}

	@Override
	public BinaryUnpacker newUnpacker(final Binary buf) {
		return new BinaryUnpacker(buf, order);
	}

	private final ByteOrder order;
}
