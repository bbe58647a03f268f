/*
 * Base for objects that both pack and unpack, with BinaryPacker and BinaryUnpacker built on the
 * same byte order fixed at construction; subclasses supply packData and unpackData.
 */
package ru.quatevel.comms.binobject;

import java.nio.ByteOrder;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binary.BinaryUnpacker;
import ru.quatevel.comms.binobject.generic.AbstractGenericRepackableObject;

public abstract class AbstractRepackableObject extends AbstractGenericRepackableObject<BinaryPacker, BinaryUnpacker> {
	public AbstractRepackableObject(ByteOrder order) {
		this.order = order;
	}

	@Override
	public BinaryPacker newPacker() {
		return new BinaryPacker(order);
	}

	@Override
	public BinaryUnpacker newUnpacker(final Binary buf) {
		return new BinaryUnpacker(buf, order);
	}

	/**
	 * Shared by newPacker and newUnpacker, so bytes written in one direction are read back in the
	 * same order.
	 */
	private final ByteOrder order;
}
