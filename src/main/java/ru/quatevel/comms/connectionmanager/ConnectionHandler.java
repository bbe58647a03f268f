package ru.quatevel.comms.connectionmanager;

import java.io.IOException;

/**
 * Connection events callback interface.
 * You can implement this interface and then set it as an object to serve connections events happened on concrete Connection.
 * Overriding this interface is guaranteed to cause no malfunctions in connection logic.
 * @see Connection#setHandler
*/
public class ConnectionHandler {
  /**
   * Connection established event handler.
   * This method is invoked by a ConnectionManager if a Connection has been successfully connected to a remote Endpoint.
   * This method implementation is empty. Override it to handle the event. (FYI Closing a connection from here may cause resource leaks.)
   * @param connection the newly connected TcpConnection.
   * @see #handleConnectionError
  */
  public void handleConnectionEstablished(Connection connection) { /* empty */ }

  /**
   * Connection error event handler.
   * This method is invoked by a ConnectionManager if a Connection failed while trying to connect to a remote Endpoint or lost an already established connection.
   * The Connection object is still open when this method is called. Calling close operation is recommended, but not required.
   * This method implementation closes the connection. Override it to handle the event properly.
   * @param connection A TcpConnection which has failed.
   * @param cause an IOException happened while trying to establish a connection.
   * @see #handleConnectionEstablished
  */
  public void handleConnectionError(Connection connection, IOException cause) {
    // Closing is best effort. An IOException from close is dropped because this callback has no
    // caller to report it to.
    try {
      connection.close();
    }
    catch(IOException e) { /* ignore */ }
  }

  /**
   * Data received event handler.
   * This method is invoked by a ConnectionManager when input data is available in a Connection input buffer.
   * This method implementation updates the connection's last receive timestamp. Override it to handle the event.
   * @param connection the Connection where data had received.
   * @see #handleOutputBufferEmpty
   * @see #handleInputBufferLimitReached
  */
  public void handleDataReceived(Connection connection) {
    // An override that neither calls this nor calls super leaves the timestamp stale, so a receive
    // timeout fires even while data keeps arriving.
    connection.updateLastReceiveTimestamp();
  }

  /**
   * Receive timeout event handler.
   * This method is invoked by a ConnectionManager when no data has been read from the connection for a configured period of time.
   * This method implementation closes the timed out connection. Override it to handle the event properly.
   * @param connection the Connection where receive operation has timed out.
   * @see #handleDataReceived
   * @see Connection#setReceiveTimeout
  */
  public void handleReceiveTimeout(Connection connection) {
    // ConnectionImpl resets the receive timestamp after this returns. An override that keeps the
    // connection open is called again one full timeout later.
    try {
      connection.close();
    }
    catch(IOException ioe) { /* ignore */ }
  }

  /**
   * Output buffer empty event handler.
   * This method is invoked by a ConnectionManager when all data has been written from the connection output buffer.
   * This method implementation is empty. Override it to handle the event.
   * @param connection the Connection whose output buffer has become empty.
   * @see #handleDataReceived
   * @see #handleInputBufferLimitReached
  */
  public void handleOutputBufferEmpty(Connection connection) { /* empty */ }

  /**
   * Output buffer limit reached event handler.
   * This method is invoked by a ConnectionManager when output buffer limit has been reached.
   * The point of this event is to notify the user that data can no longer be written without blocking.
   * This method implementation closes the connection. Override it to handle the event properly.
   * @param connection the Connection whose output buffer limit has been reached.
   * @see #handleOutputBufferEmpty
  */
  public void handleOutputBufferLimitReached(Connection connection) {
    // ConnectionImpl calls this on every output-buffer change while the size is at or over a
    // nonzero limit. An override must cope with repeated calls.
    try {
      connection.close();
    }
    catch(IOException e) { /* ignore */ }
  }

  /**
   * Input buffer limit reached event handler.
   * This method is invoked by a ConnectionManager when input buffer limit has been reached.
   * This method implementation closes the connection. Override it to handle the event properly.
   * @param connection the Connection whose input buffer limit has been reached.
   * @see #handleDataReceived
  */
  public void handleInputBufferLimitReached(Connection connection) {
    // Called on every input-buffer change while the size is at or over a nonzero limit. Reading
    // the data below the limit stops further calls.
    try {
      connection.close();
    }
    catch(IOException e) { /* ignore */ }
  }

  /**
   * End of stream event handler.
   * This method is invoked by a ConnectionManager when remote side closes the connection or when some underlying transport protocol initiates an orderly shutdown.
   * This method implementation closes the connection. Override it to handle the event properly.
   * @param connection the related connection.
  */
  public void handleEndOfStream(Connection connection) {
    try {
      connection.close();
    }
    catch(IOException e) { /* ignore */ }
  }
}
