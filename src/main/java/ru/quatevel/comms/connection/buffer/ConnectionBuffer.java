/*
 * Backs a Connection with one InputOutputBuffer: while the closed flag is false, both stream
 * getters return that buffer's streams, and close only sets the flag.
 */
package ru.quatevel.comms.connection.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.quatevel.comms.buffer.InputOutputBuffer;
import ru.quatevel.comms.connection.Connection;

/**
 * Buffer-based connection
 * Uses an InputOutputBuffer as underlying data storage.
*/
public final class ConnectionBuffer implements Connection {
	/**
	 * Returns internal buffer object.
	 * @return An internal buffer object
	*/
	public InputOutputBuffer getBuffer() {
	  return iobuf;
	}
	
  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public void close() throws IOException {
    // Only the flag changes here; streams handed out earlier are not closed.
    closed = true;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // After close, only new stream requests fail.
    if(closed) {
      throw new IOException("connection already closed");
    }
    return iobuf.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    if(closed) {
      throw new IOException("connection already closed");
    }
    return iobuf.getOutputStream();
  }

  /**
   * Created with the object and never replaced, so every call reaches the same buffer.
   */
  private final InputOutputBuffer iobuf = new InputOutputBuffer();
  private boolean closed = false;
}
