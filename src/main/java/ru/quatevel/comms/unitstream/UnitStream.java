/*
 * Contract for a stream of units over a connection. sendUnit writes any outgoing unit, and
 * receiveUnit returns the stream's incoming unit type, blocking or not as its flag selects.
 */
package ru.quatevel.comms.unitstream;

import java.io.IOException;

import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.stream.binary.EndOfStreamException;

public interface UnitStream<U extends IncomingUnit> {

  public Connection getConnection();

  public void sendUnit(OutgoingUnit unit)
    throws IOException, SendUnitFailedException;

  public U receiveUnit(boolean blockingMode)
    throws IOException, EndOfStreamException, InvalidUnitReceivedException;

}
