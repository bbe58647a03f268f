package ru.quatevel.comms.multiplexor.socket;

import java.io.IOException;

/**
 * Base class for notifying a particular {@link SocketListener}'
 * user about listener-level events.
 * Each method of this class will be executed from the Multiplexor
 * dispatching thread.
 *
 * This is how user is supposed to use it :
 * - construct this class
 * - construct a SocketListener
 * - setHandler(this object) on the listener
 * Now that the listener is set to notify its handler,
 * it can be added to the multiplexor.
 *
 *
 * @see SocketConnection
 */
public abstract class SocketListenerHandler
{
  /**
   * Notifies user that a new incoming connection was accepted
   *
   * @param listener      : a listener that accepted new connection
   *
   * @param newConnection : newly built connection
   */
  public void handleConnectionAccepted(SocketListener listener, SocketConnection newConnection) { }

  /**
   * Notifies user about a failure to accept incoming connection
   *
   * @param listener   : a listener that caught an error
   *
   * @param cause      : the error reason
   */
  public void handleConnectionAcceptFailed(SocketListener listener, IOException cause) { }
}
