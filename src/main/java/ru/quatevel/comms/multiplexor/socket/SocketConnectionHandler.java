package ru.quatevel.comms.multiplexor.socket;

import java.io.IOException;

/**
 * Base class for notifying a particular {@link SocketConnection}'
 * user about communication events.
 * Each method of this class will be executed from the Multiplexor
 * dispatching thread.
 *
 * This is how user is supposed to use it :
 * - construct this class
 * - construct a SocketConnection
 * - setHandler(this object) on the connection
 * Now that the connection is set to notify its handler,
 * it can be added to the multiplexor.
 *
 *
 * @see SocketListener
 */
public abstract class SocketConnectionHandler
{
  /**
   * Notifies user that a connection was successfully established.
   *
   * @param connection : Connection in question
   */
  public void handleConnectionEstablished(SocketConnection connection) { }

  /**
   * Notifies user about a communication error.
   *
   * @param connection : Connection in question
   *
   * @param cause      : The error reason
   */
  public void handleConnectionError(SocketConnection connection, IOException cause) { }

  /**
   * Notifies user about availability of new input data.
   *
   * @param connection : Connection in question
   */
  public void handleInputDataAvailable(SocketConnection connection) { }

  /**
   * Notifies user that output data must be provided.
   *
   * @param connection : Connection in question
   */
  public void handleOutputDataRequired(SocketConnection connection) { }

  /**
   * Notifies user about end of data for this socket.
   *
   * @param connection : Connection in question
   */
  public void handleEndOfStream(SocketConnection connection) { }
}
