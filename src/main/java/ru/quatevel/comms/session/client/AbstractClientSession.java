package ru.quatevel.comms.session.client;

import java.io.IOException;

import ru.quatevel.comms.session.AbstractSession;
import ru.quatevel.comms.session.HandlerException;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.IncomingUnit;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;
import ru.quatevel.comms.unitstream.OutgoingUnit;
import ru.quatevel.comms.unitstream.SendUnitFailedException;
import ru.quatevel.comms.unitstream.UnitStream;

/**
 * Base class for a "client" session.
 *
 * A client session is a conversation initiated from client side by sending a request.
 *
 * A request can be sent with sendRequest() and the response received with
 * receiveResponse(blockingMode), or both done at once with executeRequest(),
 * which blocks until the response arrives.
 *
 *
 * @param <REQ>        : client request message type
 *
 * @param <RESP>       : server response message type
 *
 * @param <MSG_STREAM> : message stream used to exchange messages
 */
public class AbstractClientSession
             <REQ  extends OutgoingUnit,
              RESP extends IncomingUnit,
              MSG_STREAM extends UnitStream<RESP>>
       extends AbstractSession<REQ, RESP, MSG_STREAM>
{
  public AbstractClientSession(MSG_STREAM messageStream)
  {
    super(messageStream);
  }

  public final void sendRequest(REQ req)
               throws IOException,
                      SendUnitFailedException
  {
    sendMessage(req);
  }

  /**
   * With blockingMode false this may return null when no response has arrived yet.
   */
  public final RESP receiveResponse(boolean blockingMode)
                    throws IOException,
                           EndOfStreamException,
                           InvalidUnitReceivedException
  {
    return receiveMessage(blockingMode);
  }

  /**
   * Sends the request and blocks for one response. That response is validated but does not pass
   * through handleReceivedMessage, and the session state is left unchanged.
   */
  public final RESP executeRequest(REQ req)
                    throws IOException,
                           SendUnitFailedException,
                           EndOfStreamException,
                           InvalidUnitReceivedException
  {
    assert req != null;
    sendRequest(req);
    // A null response is not expected in blocking mode; only the assert below checks this.
    RESP resp = receiveResponse(true);
    assert resp != null;
    return resp;
  }

  // To put additional validation logic with a single place
  @Override
  protected void validateReceivedMessage(RESP msg)
          throws InvalidUnitReceivedException
  {

  }

  // Subclasses override this to dispatch received responses;
  // by default responses are ignored.
  @Override
  protected void handleReceivedMessage(RESP resp) throws HandlerException
  {

  }

}
