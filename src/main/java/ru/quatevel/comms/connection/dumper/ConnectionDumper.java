package ru.quatevel.comms.connection.dumper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.connection.FilterConnection;
import ru.quatevel.comms.stream.dumper.InputStreamDumper;
import ru.quatevel.comms.stream.dumper.OutputStreamDumper;

/**
 * ConnectionDumper is a connection filter that, while passing data to underlying connection, dumps all bytes into a log.
 * The dump gets into the log exactly as it has been read from/written to the underlying connection, i.g. even if data is read/written consecutively, the log may record it as a sequence of separate read/write operations producing a fragmented dump, not what it was in the dumper's input buffer.
*/
public final class ConnectionDumper extends FilterConnection {
  /**
   * Constructor.
   * Creates a new ConnectionDumper with the specified real Connection.
   * @param realConnection the Connection to be assigned to the real connection.
   * @throws NullPointerException if realConnection is null.
   * @throws IOException if I/O error occurs while opening the InputStream/OutputStream on the real connection.
  */
  public ConnectionDumper(Connection realConnection) throws IOException {
    super(realConnection);
    // Both dumping streams are created once, here, so a closed or failing real connection makes
    // construction fail. All later callers share these two wrappers.
    isd = new InputStreamDumper(realConnection.getInputStream());
    osd = new OutputStreamDumper(realConnection.getOutputStream());
  }

  /**
   * Returns the dumping InputStream wrapping the real connection's InputStream.
   * @return the dumping InputStream associated with this dumper.
  */
  @Override
  public InputStream getInputStream() throws IOException {
    // The real connection is not consulted again, so this returns the same wrapper and does not
    // throw, even after close().
    return isd;
  }

  /**
   * Returns the dumping OutputStream wrapping the real connection's OutputStream.
   * @return the dumping OutputStream associated with this dumper.
  */
  @Override
  public OutputStream getOutputStream() throws IOException {
    return osd;
  }

  private final InputStreamDumper isd;
  private final OutputStreamDumper osd;
}
