package ru.quatevel.comms.session;

import java.io.IOException;

import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.IncomingUnit;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;
import ru.quatevel.comms.unitstream.OutgoingUnit;
import ru.quatevel.comms.unitstream.SendUnitFailedException;
import ru.quatevel.comms.unitstream.UnitStream;

/**
 * Base class for arbitrary task sessions
 *
 * This class implements some basic functionality needed to handle
 * a customized conversation.
 *
 * A derived session must implement specific session semantics by defining :
 * - validateReceivedMessage() to check a received message
 * - handleReceivedMessage() to react to a received message
 *
 *
 * @param <OUT_MSG>    : outgoing message type
 *
 * @param <IN_MSG>     : incoming message type
 *
 * @param <MSG_STREAM> : message stream used to exchange messages
 */
public abstract class AbstractSession
                <OUT_MSG extends OutgoingUnit,
                 IN_MSG extends IncomingUnit,
                 MSG_STREAM extends UnitStream<IN_MSG>>
{
  /**
   * A session starts READY and ends in one of the completed states. complete() leads to
   * COMPLETED_NORMAL, and terminate() leads to COMPLETED_TERMINATED.
   */
  public enum State
  {
    // session was just constructed, we can start a conversation on it
    READY,

    // session is completed, and the termination is considered as normal
    COMPLETED_NORMAL,

    // session is completed, and the termination is considered as fault
    COMPLETED_TERMINATED
  }

  public AbstractSession(MSG_STREAM messageStream)
  {
    assert messageStream != null;
    this.messageStream = messageStream;
    this.state         = State.READY;
  }

  public final MSG_STREAM getMessageStream()
  {
    return messageStream;
  }

  public final Connection getConnection()
  {
    return messageStream.getConnection();
  }

  public final State getState()
  {
    return state;
  }

  public final boolean isReady()
  {
    if (state == State.READY)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final boolean isCompleted()
  {
    if (state == State.COMPLETED_NORMAL ||
        state == State.COMPLETED_TERMINATED)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Any exception from doComplete, runtime ones included, is swallowed and leaves the session
   * terminated. The caller only sees SessionStateException, and only when the session was already
   * completed.
   */
  public final void complete()
         throws SessionStateException
  {
    if (isCompleted())
    {
      throw new SessionStateException("session already completed");
    }
    try
    {
      doComplete();
    }
    catch (Exception e)
    {
      terminate();
      return;
    }
    updateState(State.COMPLETED_NORMAL);
  }

  /**
   * Never throws and works in any state. It also overwrites an earlier COMPLETED_NORMAL.
   */
  public final void terminate()
  {
    updateState(State.COMPLETED_TERMINATED);
  }

  public final boolean dispatchIncomingData(boolean blockingMode)
         throws SessionStateException,
                IOException,
                EndOfStreamException,
                InvalidUnitReceivedException,
                HandlerException
  {
    // 1. check if we are in completed state,
    // otherwise there is no point of receiving messages
    if (isCompleted())
    {
      throw new SessionStateException("session already completed");
    }

    // 2. receive the next message : in non-blocking mode null means
    // no message is available yet
    IN_MSG msg = receiveMessage(blockingMode);
    // In blocking mode a null message is not expected; only the assert below checks this.
    if (!blockingMode && msg == null)
    {
      return false;
    }

    // 3. take action, depending on what we got
    assert msg != null;
    // The handler may call complete() or terminate(); callers decide whether to continue by
    // checking isCompleted().
    handleReceivedMessage(msg);

    // 4. successfully processed message
    return true;
  }

  final public void sendMessage(OUT_MSG msg)
                    throws IOException,
                           SendUnitFailedException
  {
    assert msg != null;
    messageStream.sendUnit(msg);
  }

  final public IN_MSG receiveMessage(boolean blockingMode)
                      throws IOException,
                             EndOfStreamException,
                             InvalidUnitReceivedException
  {
    // Validation runs only on a non-null message. An invalid one throws
    // InvalidUnitReceivedException and is never returned.
    IN_MSG msg = messageStream.receiveUnit(blockingMode);
    if (msg == null)
    {
      return null;
    }
    else
    {
      validateReceivedMessage(msg);
      return msg;
    }
  }

  /**
   * Check if a received message is a valid incoming message, in the current session
   *
   * @param msg : a message to check
   *
   * @throws InvalidUnitReceivedException : if the message is not a valid incoming message
   */
  protected abstract void validateReceivedMessage(IN_MSG msg)
          throws InvalidUnitReceivedException;

  /**
   * Called to dispatch incoming message to handler function.
   *
   * @param msg : a protocol message to process.
   *
   * @throws HandlerException : if an operational error occurs in handler function.
   */
  protected abstract void handleReceivedMessage(IN_MSG msg)
          throws HandlerException;

  /**
   * Called before the session is marked as completed.
   * This serves as a hook to implement things like sending final
   * acks, or anything that needs to be performed before the
   * session's lifetime can really be terminated.
   * If any exception is thrown by this function, it will force
   * terminate.
   *
   * @throws IOException : if a communication with peer is enabled,
   * and some error occurred. It will result in terminated state.
   */
  protected void doComplete()
            throws IOException {}

  /**
   * Updates the state of this session.
   *
   * @param newState : state to migrate to.
   */
  protected final void updateState(State newState)
  {
    if (state != newState)
    {
      state = newState;
    }
  }

  private final MSG_STREAM messageStream;

  private State           state;
}
