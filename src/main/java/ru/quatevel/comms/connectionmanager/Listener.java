package ru.quatevel.comms.connectionmanager;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Multiplexed listener abstract interface.
*/
public interface Listener {
  /**
   * Abstract state for Listener.
  */
  public enum State {
    /** The Listener is not yet bound to an local address. */
    UNBOUND,
    /** The listener is listening on a local address. */
    BOUND,
    /** The listener is closed. */
    CLOSED
  }

	/**
	 * Returns an abstract state for this listener.
	 * @return an abstract state for this listener.
  */
  public State getState();

  /**
   * Returns the ConnectionManager which registered this Listener.
   * @return the ConnectionManager which registered this Listener.
  */
  public ConnectionManager getConnectionManager();

  /**
   * Asks a ConnectionManager to bind this listener to a local socket address and start listening.
   * After successful bind operation the Listener's state changes to Listener.State.BOUND.
   * @param localAddr the local address to listen for new connections.
   * @throws IOException if local address is already in use or other io errors occur.
   * If the Listener is already bound to some local socket address then the method has no effect.
  */
  public void bind(SocketAddress localAddr) throws IOException;

  /**
   * Closes this Listener.
   * This method asks a ConnectionManager to stop listening on bound local address and close this Listener.
   * If not yet closed, always implicitly closes when the owner ConnectionManager closes or exits.
  */
  public void close() throws IOException;

  /**
   * Sets connection accept events callback handler.
   * @param handler the connection accept events handler.
   * @throws NullPointerException if handler is null.
  */
  public void setHandler(ListenerHandler handler);
}
