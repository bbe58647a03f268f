package ru.quatevel.comms.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FilterConnection class is the superclass of the all classes that filter connections. These connections sit on top of an already existing connections and provide some additional functionality.
 * The class FilterConnection itself simply overrides all methods of Connection with versions that pass all requests to the underlying connection. Subclasses of FilterConnection may further override some of these methods as well as provide additional methods and fields.
*/
public class FilterConnection implements Connection {
  /**
   * Constructor.
   * Creates a new FilterConnection with the specified real Connection.
   * @param realConnection the Connection to be assigned to the real connection.
  */
  public FilterConnection(Connection realConnection) {
    // The assert runs only with assertions enabled (-ea). Without them a null is stored, and every
    // delegating method below throws NullPointerException on first use.
    assert(realConnection != null);
	  this.realConnection = realConnection;
	}

  /**
   * Returns the real connection.
   * @return the real connection.
  */
  public Connection getRealConnection() {
    return realConnection;
  }

  @Override
  public boolean isClosed() {
    return realConnection.isClosed();
  }

  @Override
  public void close() throws IOException {
    // Closing the filter always closes the wrapped connection; there is no way to close only the
    // filter layer.
    realConnection.close();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return realConnection.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return realConnection.getOutputStream();
  }

  /**
   * Fixed for the life of the filter. Every method not overridden by a subclass goes straight to
   * this object.
   */
  private final Connection realConnection;
}
