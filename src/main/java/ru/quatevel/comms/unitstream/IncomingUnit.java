/*
 * Marker joining Unit with Unpackable, the type a unit stream receives.
 */
package ru.quatevel.comms.unitstream;

import ru.quatevel.comms.binobject.Unpackable;

public interface IncomingUnit extends Unit, Unpackable {

}
