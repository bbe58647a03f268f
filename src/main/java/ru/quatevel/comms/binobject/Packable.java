/*
 * Contract for objects that turn themselves into a Binary and report failures through two checked
 * buffer exceptions.
 */
package ru.quatevel.comms.binobject;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;

/** Упаковываемый объект. */
public interface Packable {

	Binary pack() throws BufferOverflowException, BufferPackException;
}
