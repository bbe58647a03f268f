package ru.quatevel.comms.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract connection.
*/
public interface Connection {
  /**
   * Tests whether this connection is closed.
   * @return true if this connection is closed.
  */
  public boolean isClosed();

  /**
   * Closes this connection.
   * If already closed, then invoking this method has no effect.
   * @throws IOException if a problem occurs during close.
  */
  public void close() throws IOException;

  /**
	 * Returns an InputStream for reading from this connection.
	 * @return an InputStream for reading from this connection.
	 * @throws IOException if this connection is closed or some error occured.
  */
  public InputStream getInputStream() throws IOException;

  /**
	 * Returns an OutputStream for writing to this connection.
	 * @return an OutputStream for writing to this connection.
	 * @throws IOException if this connection is closed or some error occured.
  */
  public OutputStream getOutputStream() throws IOException;
}
