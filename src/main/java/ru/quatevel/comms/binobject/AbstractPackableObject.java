/*
 * Base for packable objects whose packer is a BinaryPacker built with a byte order fixed at
 * construction; subclasses supply only packData.
 */
package ru.quatevel.comms.binobject;

import java.nio.ByteOrder;

import ru.quatevel.comms.binary.BinaryPacker;
import ru.quatevel.comms.binobject.generic.AbstractGenericPackableObject;

public abstract class AbstractPackableObject extends AbstractGenericPackableObject<BinaryPacker> {
	public AbstractPackableObject(ByteOrder order) {
		this.order = order;
	}

	@Override
	public BinaryPacker newPacker() {
		return new BinaryPacker(order);
	}

	private final ByteOrder order;
}
