/*
 * Read access to a unit's header and body, shared by incoming and outgoing basic units.
 */
package ru.quatevel.comms.unitstream.basic;

import ru.quatevel.comms.unitstream.Unit;

public interface BasicUnit<H extends UnitHeader, B> extends Unit {

  public H getHeader();

  public B getBody();

}
