/*
 * Packable header whose body length is set before it is packed.
 */
package ru.quatevel.comms.unitstream.basic;

import ru.quatevel.comms.binobject.Packable;

public interface OutgoingUnitHeader extends UnitHeader, Packable {

  public void setBodyLength(int bodyLength);

}
