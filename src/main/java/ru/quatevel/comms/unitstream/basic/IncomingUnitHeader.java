/*
 * Receivable header that reports how many body bytes follow it.
 */
package ru.quatevel.comms.unitstream.basic;

import ru.quatevel.comms.binobject.Unpackable;

public interface IncomingUnitHeader extends UnitHeader, Unpackable {

  public int getBodyLength();

}
