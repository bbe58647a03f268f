/*
 * Marker joining Unit with Packable, the type a unit stream sends.
 */
package ru.quatevel.comms.unitstream;

import ru.quatevel.comms.binobject.Packable;

public interface OutgoingUnit extends Unit, Packable {

}
