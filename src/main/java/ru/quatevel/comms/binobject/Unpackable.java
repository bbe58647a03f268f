/*
 * Contract for objects that fill their state from a Binary and report failures through two checked
 * buffer exceptions.
 */
package ru.quatevel.comms.binobject;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;

/** Распаковываемый объект. */
public interface Unpackable {
	void unpack(final Binary buf) throws BufferUnderflowException, BufferUnpackException;
}
