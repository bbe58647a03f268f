package ru.quatevel.comms.connectionmanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;

/**
 * Communication endpoint.
*/
public interface Connection {
  /**
   * Abstract state for Connection.
  */
  public enum State {
    /** the connection is currently not connected. */
    DISCONNECTED,
    /** the connecting is in progress. */
    CONNECTING,
    /** the connection has been established and is ready for usage. */
    CONNECTED,
    /** the connection has been closed. */
    CLOSED
  }

  /**
   * Tests whether this is an incoming connection.
   * @return true if this is an incoming connection.
  */
  public boolean isIncoming();

	/**
	 * Returns an abstract state for this connection.
	 * @return an abstract state for this connection.
  */
  public State getState();

  /**
   * Returns the local address.
   * The method can be safely called on a closed socket.
   * @return the local address.
  */
  public SocketAddress getLocalAddress();

  /**
   * Returns the remote address.
   * The method can be safely called on a closed socket.
   * @return the remote address.
  */
  public SocketAddress getRemoteAddress();

  /**
   * Returns a stream of input data received by this connection.
   * @return a stream of input data received by this connection.
  */
  public InputStream getInputBuffer();

  /**
   * Returns a stream of output data that will be sent on this connection.
   * @return a stream of output data that will be sent on this connection.
  */
  public OutputStream getOutputBuffer();

  /**
   * Returns the ConnectionManager on which this connection registered.
   * @return the ConnectionManager on which this connection registered.
  */
  public ConnectionManager getConnectionManager();

  /**
   * Sets the limit in bytes on the number of data that can be written to this connection until handleOutputBufferLimitReached() method call.
   * If limit equals zero then connection does not monitors number of data that can be written to it without blocking.
   * @param limit the output buffer limit in bytes.
   * @throws IllegalArgumentException if limit is less than zero.
  */
  public void setOutputBufferLimit(int limit);

  /**
   * Sets the limit in bytes on the number of data that can be read from this connection until handleInputBufferLimitReached() method call.
   * If limit equals zero then connection does not monitors number of data that can be read from it without blocking.
   * @param limit the input buffer limit in bytes.
   * @throws IllegalArgumentException if limit is less than zero.
  */
  public void setInputBufferLimit(int limit);

  /**
   * Sets the receive operation timeout.
   * If no data received on this connection for timeout ms, the handleReceiveTimeout method is called. If timeout equals zero then the timeout condition is never triggered for this connection.
   * Note that by default receive timeout is set to 0 (i.g. it is never triggered).
   * If a non-zero timeout value is explicitly assigned to a connection then the related ConnectionManager will be interrupted within a small period after the timeout had occured.
   * @param timeout the receive timeout is milliseconds.
   * @throws IllegalArgumentException if timeout is less than zero.
  */
  public void setReceiveTimeout(long timeout);

  /**
   * Updates the last data received timestamp by the current system time.
   * Note that the default ConnectionHandler.handleDataReceived() invokes this method.
   * @see ConnectionHandler#handleDataReceived
  */
  public void updateLastReceiveTimestamp();

  /**
   * Initiates an operation of connecting this connection to the specified remote socket address.
   * This method is non-blocking.
   * @param remoteAddr The address to which the connection should be established.
   * @throws NullPointerException if remoteAddr is null.
   * @throws AlreadyConnectedException if this connection is already connected.
   * @throws ConnectionPendingException if this connection is in the process of connecting.
   * @throws SecurityException – if a security manager has been installed and it does not permit access to the given remote endpoint.
   * @throws IllegalArgumentException if the specified socket address is not a type supported by this ConnectionManager implementation.
   * @throws ClosedChannelException – if the ConnectionManager managing this connection is closed.
  */
  public void connect(SocketAddress remoteAddr) throws IOException;

  /**
   * Closes this connection.
   * If already closed, then invoking this method has no effect.
   * @throws IOException if a problem occurs during close.
  */
  public void close() throws IOException;

  /**
   * Sets connection events handler.
   * @param handler A connection events handler.
   * @throws NullPointerException if handler is <b>null</b>.
   * @see ConnectionHandler
  */
  public void setHandler(ConnectionHandler handler);
}
