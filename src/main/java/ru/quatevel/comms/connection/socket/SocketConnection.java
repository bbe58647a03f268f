package ru.quatevel.comms.connection.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import ru.quatevel.comms.connection.Connection;

/**
 * Socket-based connection.
 * Uses java.net.Socket as underlying communication object.
*/
public class SocketConnection implements Connection {
  /**
   * Constructor.
   * Creates a new SocketConnection with the specified socket.
   * @param soc the socket to be assigned. Must not be null.
  */
  public SocketConnection(Socket soc) {
    // The assert runs only with -ea. Otherwise a null socket is stored and the first call on it
    // throws NullPointerException.
    assert(soc != null);
    sock = soc;
  }

  /**
   * Constructor.
   * Creates a new SocketConnection with a socket of specified InetAddress address and port number.
   * @param address The host address.
   * @param port The port number.
   * @throws NullPointerException if address parameter is null.
   * @throws IOException if an I/O error occurs when creating the underlying socket.
  */
  public SocketConnection(InetAddress address, int port) throws IOException {
    // This Socket constructor connects at once and blocks until the connection is made or fails.
    sock = new Socket(address, port);
  }

  /**
   * Constructor.
   * Creates a new SocketConnection with a socket of specified host name and port number.
   * @param host The host name.
   * @param port The port number.
   * @throws UnknownHostException if no IP address for the host could be found.
   * @throws IOException if an I/O error occurs when creating the underlying socket.
  */
  public SocketConnection(String host, int port) throws UnknownHostException, IOException {
    // The host name is resolved and the socket connected here, blocking until both finish. Failure
    // to resolve gives UnknownHostException.
    sock = new Socket(host, port);
  }

  /**
   * Returns a reference to the underlying java.net.Socket object associated with this connection.
   * @return the underlying java.net.Socket object associated with this connection.
  */
  public Socket getSocket() {
    return sock;
  }

  /**
   * Sets the SO_RCVBUF option to the specified value for the underlying socket.
   * @param size the size to which to set the receive buffer size. This value must be greater than 0.
   * @throws SocketException if there is an error in the underlying protocol
  */
  public void setReceiveBufferSize(int size) throws SocketException {
    // Socket rejects size <= 0 with IllegalArgumentException. The value is only a hint, and the
    // platform may choose another size.
    sock.setReceiveBufferSize(size);
  }

  /**
   * Sets SO_REUSEADDR option to the specified value for the underlying socket.
   * @param on whether to enable SO_REUSEADDR
   * @throws SocketException if there is an error in the underlying protocol
  */
  public void setReuseAddress(boolean on) throws SocketException {
    sock.setReuseAddress(on);
  }

  /**
   * Sets the SO_SNDBUF option to the specified value for the underlying socket.
   * @param size the size to which to set the send buffer size. This value must be greater than 0.
   * @throws SocketException if there is an error in the underlying protocol
  */
  public void setSendBufferSize(int size) throws SocketException {
    sock.setSendBufferSize(size);
  }

  /**
   * Enable/disable SO_LINGER with the specified linger time in seconds for the underlying socket.
   * @param on whether or not to linger on.
   * @param linger how long to linger for, if on is true.
   * @throws SocketException if there is an error in the underlying protocol
  */
  public void setSoLinger(boolean on, int linger) throws SocketException {
    // Linger is in seconds. When on is true, a negative value throws IllegalArgumentException, and
    // values above 65535 are cut to 65535.
    sock.setSoLinger(on, linger);
  }

  /**
   * Enable/disable SO_TIMEOUT with the specified timeout, in milliseconds for the underlying socket.
   * @param timeout the specified timeout, in milliseconds.
   * @throws SocketException if there is an error in the underlying protocol
  */
  public void setReceiveTimeout(int timeout) throws SocketException {
    // SO_TIMEOUT bounds each blocking read on the input stream; 0 means wait forever. On expiry,
    // read throws SocketTimeoutException and the socket stays usable.
    sock.setSoTimeout(timeout);
  }

  /**
   * Enable/disable TCP_NODELAY (disable/enable Nagle's algorithm) for the underlying socket.
   * @param on true to enable TCP_NODELAY, false to disable.
   * @throws SocketException if there is an error in the underlying protocol
  */
  public void setTcpNoDelay(boolean on) throws SocketException {
    sock.setTcpNoDelay(on);
  }

  @Override
  public boolean isClosed() {
    return sock.isClosed();
  }

  @Override
  public void close() throws IOException {
    // Closing the socket also closes both of its streams. Closing either stream closes the socket
    // as well.
    sock.close();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return sock.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return sock.getOutputStream();
  }

  private final Socket sock;
}
