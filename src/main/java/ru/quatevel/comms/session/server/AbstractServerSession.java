/*
 * Server-side session that exposes the inherited message receive and send under request and
 * response names, with requests read from a unit stream of the request type. Both methods are
 * final, so subclasses build on them and cannot change how messages flow.
 */
package ru.quatevel.comms.session.server;

import java.io.IOException;

import ru.quatevel.comms.session.AbstractSession;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.IncomingUnit;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;
import ru.quatevel.comms.unitstream.OutgoingUnit;
import ru.quatevel.comms.unitstream.SendUnitFailedException;
import ru.quatevel.comms.unitstream.UnitStream;

public abstract class AbstractServerSession<RESP extends OutgoingUnit,
                                            REQ extends IncomingUnit,
                                            MSG_STREAM extends UnitStream<REQ>>
  extends AbstractSession<RESP, REQ, MSG_STREAM> {

  public AbstractServerSession(MSG_STREAM messageStream) {
    super(messageStream);
  }

  /**
   * The result and the non-blocking behaviour come unchanged from receiveMessage.
   */
  public final REQ receiveRequest(boolean blockingMode)
    throws IOException, EndOfStreamException, InvalidUnitReceivedException {
    return this.receiveMessage(blockingMode);
  }

  public final void sendResponse(RESP resp)
    throws IOException, SendUnitFailedException {
    this.sendMessage(resp);
  }

}
