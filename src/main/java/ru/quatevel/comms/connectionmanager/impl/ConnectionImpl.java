package ru.quatevel.comms.connectionmanager.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.util.logging.Level;

import ru.quatevel.comms.buffer.Buffer;
import ru.quatevel.comms.buffer.BufferHandler;
import ru.quatevel.comms.buffer.InputOutputBuffer;
import ru.quatevel.comms.connectionmanager.Connection;
import ru.quatevel.comms.connectionmanager.ConnectionHandler;
import ru.quatevel.comms.connectionmanager.ConnectionManager;
import ru.quatevel.comms.multiplexor.socket.SocketConnection;
import ru.quatevel.comms.multiplexor.socket.SocketConnectionHandler;

/**
 * Implementation of Connection interface.
 * This implementation handles low-level socket operations using ru.quatevel.comms.multiplexor.socket.SocketConnection internally, maintains both input and output buffers, as well as calls specific callback handlers on state changes.
 * This implementation uses ConnectionManagerImpl as an automatic parent: the connection has already been attached to the ConnectionManager on creation.
 * If initialized with a SocketConnection at constructor, then the concrete SocketConnection is considered as connected. A new ConnectionImpl into incoming ConnectionManagerImpl must always be created this way.
 * @see ConnectionManagerImpl
 * @see SocketConnection
 * @see InputOutputBuffer
*/
public final class ConnectionImpl implements Connection {
  /**
   * Creates a new disconnected ConnectionImpl with a new SocketConnection object.
   * @param owner The parent ConnectionManagerImpl where this connection has been attached to.
   * @throws IOException on I/Oerror.
  */
  protected ConnectionImpl(ConnectionManagerImpl owner) throws IOException {
    // The socket starts unconnected and is not registered as readable here. That happens in
    // SocketHandler once connect() completes.
    this(owner, new SocketConnection());
  }

  /**
   * Creates a new ConnectionImpl with a given SocketConnection object.
   * @param owner The parent ConnectionManagerImpl where this connection has been attached to.
   * @param socket A socket connection to manage.
   * @throws IOException on I/Oerror.
  */
  protected ConnectionImpl(ConnectionManagerImpl owner, SocketConnection socket) throws IOException {
    // These asserts run only with -ea.
    assert(owner != null);
    assert(socket != null);
    this.owner = owner;
    sc = socket;
    // The default handler closes the connection on errors, timeouts, end of stream and reached
    // limits, until setHandler replaces it.
    userHandler = new ConnectionHandler(); // set default dummy handler
    inputBuffer = new InputOutputBuffer();
    outputBuffer = new InputOutputBuffer();

    // Buffer handlers are installed before the socket is linked to the buffers, so the very first
    // bytes already go through the limit checks.
    inputBuffer.setBufferHandler(new InputBufferHandler());
    outputBuffer.setBufferHandler(new OutputBufferHandler());

    sc.setHandler(new SocketHandler());
    // The wiring is crossed. The socket writes received bytes into inputBuffer, which the user
    // reads via getInputBuffer(). It takes bytes to send from outputBuffer, which the user fills
    // via getOutputBuffer().
    sc.setInputBuffer(inputBuffer.getOutputStream());
    sc.setOutputBuffer(outputBuffer.getInputStream());
    // Accepted sockets arrive already connected and must be registered for reads here. No connect
    // event will follow for them.
    if(sc.isConnected()) {
      owner.getMultiplexor().addReadable(sc); // register the newly connected SocketConnection at multiplexor to receive inputs
    }
  }

  /**
   * Tests whether this is an incoming connection.
   * @return true if this is an incoming connection.
   * false if this is an outgoing connection.
   * This implementation overrides from Connection.
  */
  @Override
  public boolean isIncoming() {
    return sc.isIncoming();
  }

  /**
   * Returns state for this connection.
   * @return state for this connection.
   * This implementation overrides from Connection.
  */
  @Override
  public synchronized Connection.State getState() {
    // Check order matters. A socket that is no longer open reports CLOSED even if it was
    // connected, and CONNECTED is tested before CONNECTING.
    if(!sc.isOpen()) {
      return State.CLOSED;
    }
    else if(sc.isConnected()) {
      return State.CONNECTED;
    }
    else if(sc.isConnecting()) {
      return State.CONNECTING;
    }
    else {
      return State.DISCONNECTED;
    }
  }

  /**
   * Returns the local address.
   * This implementation overrides from Connection.
   * @return the local address.
  */
  @Override
  public synchronized SocketAddress getLocalAddress() {
    return sc.getLocalAddr();
  }

  /**
   * Returns the remote address.
   * This implementation overrides from Connection.
   * @return the remote address.
  */
  @Override
  public synchronized SocketAddress getRemoteAddress() {
    return sc.getRemoteAddr();
  }

  /**
   * Returns a stream of input data received by this connection.
   * @return a stream of input data received by this connection.
   * This implementation overrides from Connection.
  */
  @Override
  public synchronized InputStream getInputBuffer() {
    return inputBuffer.getInputStream();
  }

  /**
   * Returns a stream of output data that will be sent on this connection.
   * This implementation overrides from Connection.
   * @return a stream of output data that will be sent on this connection.
  */
  @Override
  public synchronized OutputStream getOutputBuffer() {
    return outputBuffer.getOutputStream();
  }

  /**
   * Returns the ConnectionManagerImpl which registered this Connection.
   * This implementation overrides from Connection.
   * @return the ConnectionManagerImpl which registered this Connection.
  */
  @Override
  public ConnectionManagerImpl getConnectionManager() {
    return owner;
  }

  /**
   * Sets the limit in bytes on the number of output data until handleOutputBufferLimitReached() notification call.
   * If limit equals zero then connection does not monitors number of data that can be written to it without blocking.
   * This implementation overrides from the Connection interface.
   * @param limit the output buffer limit in bytes.
   * @throws IllegalArgumentException if limit is less than zero.
   * @see ConnectionHandler#handleOutputBufferLimitReached
  */
  @Override
  public synchronized void setOutputBufferLimit(int limit) {
    if(limit < 0) {
      throw new IllegalArgumentException("limit must be >= 0");
    }
    outputBufferLimit = limit;
    // %h prints the hash code in hex. It only tells connections apart in the log.
    ConnectionManager.getLogger().fine(String.format("connection %h: output buffer limit changed to %d", this, outputBufferLimit));
  }

  /**
   * Sets the limit in bytes on the number of data that can be read from this connection until handleInputBufferLimitReached() notification call.
   * If limit equals zero then connection does not monitors number of data that can be read from it without blocking.
   * This implementation overrides from the Connection interface.
   * @param limit the input buffer limit in bytes.
   * @throws IllegalArgumentException if limit is less than zero.
   * @see ConnectionHandler#handleInputBufferLimitReached
  */
  @Override
  public synchronized void setInputBufferLimit(int limit) {
    if(limit < 0) {
      throw new IllegalArgumentException("limit must be >= 0");
    }
    inputBufferLimit = limit;
    ConnectionManager.getLogger().fine(String.format("connection %h: input buffer limit changed to %d", this, inputBufferLimit));
  }

  /**
   * Sets the receive operation timeout.
   * If no data received for timeout ms then handleReceiveTimeout method call.
   * Note that by default receive timeout equals zero (i.g. it is never triggered).
   * This implementation overrides from the Connection interface.
   * FYI In fact under the hood SocketConnection timeouts are handled by a ConnectionManager owner.
   * @param timeout the receive timeout in milliseconds.
   * @throws IllegalArgumentException if timeout is less than zero.
   * @see ConnectionHandler#handleReceiveTimeout
  */
  @Override
  public synchronized void setReceiveTimeout(long timeout) {
    if(timeout < 0) {
      throw new IllegalArgumentException("timeout must be >= 0");
    }
    receiveTimeout = timeout;
    // The clock restarts from now, so a newly set timeout cannot fire at once because of an old
    // receive time. For example, with 10 s of silence and a new 5 s timeout, the first timeout
    // comes 5 s later, not immediately.
    lastReceiveTimestamp = System.currentTimeMillis();
    if(receiveTimeout != 0) {
      // A timeout of 0 removes a deadline and needs no wakeup. A select already waiting with the
      // old, longer or unbounded delay would otherwise miss the new deadline.
      owner.getMultiplexor().wakeup(); // cause an immediate return from select() to recalculate new timeouts
    }
    ConnectionManager.getLogger().fine(String.format("connection %h: receive timeout changed to %d", this, receiveTimeout));
  }

  @Override
  public synchronized void updateLastReceiveTimestamp() {
    lastReceiveTimestamp = System.currentTimeMillis();
  }

  /**
   * Initiates an operation of connecting this connection to the specified remote socket address.
   * This method returns immediately and notifies result in a call to user's handler onwards: handleConnectionEstablished() / handleConnectionError().
   * This implementation overrides from Connection.
   * @param remoteAddr The address to which the connection should be established.
   * @throws NullPointerException if remoteAddr is null.
   * @throws IllegalArgumentException if remoteAddr is not an InetSocketAddress instance or if socket address type is Unix domain address.
  */
  @Override
  public synchronized void connect(SocketAddress remoteAddr) throws IOException {
    if(remoteAddr == null) {
      throw new NullPointerException("remote address must not be null");
    }
    // False means the connect is pending. Completion or failure is then reported later through
    // SocketHandler.
    if(!sc.connect(remoteAddr)) { // connection operation pending
      owner.getMultiplexor().addConnectable(sc);
    }
    ConnectionManager.getLogger().fine(String.format("connection %h: connecting to address %s..", this, remoteAddr));
  }

  /**
   * Closes this connection.
   * If already closed, then invoking this method has no effect.
   * This implementation overrides from Connection.
   * @throws IOException if a problem occurs during close.
  */
  @Override
  public void close() throws IOException {
    // The lock covers only the socket close.
    synchronized(this) {
      sc.close(); // no effect on a closed channel, such as one whose connect was refused
    }
    owner.removeConnection(this); // outside this lock: the manager locks its set, then a connection
    ConnectionManager.getLogger().fine(String.format("connection %h closed", this));
  }

  /**
   * Sets connection events handler.
   * This implementation overrides from Connection.
   * @param handler A connection events handler.
   * @throws NullPointerException if handler is null.
   * @see ConnectionHandler
  */
  @Override
  public synchronized void setHandler(ConnectionHandler handler) {
    if(handler == null) {
      throw new NullPointerException("handler must not be null");
    }
    userHandler = handler;
  }

  /**
   * Returns -1 when no timeout is set, 0 when one is due now, and otherwise the milliseconds left.
   * For example, with a 5000 ms timeout and the last receive 3200 ms ago, it returns 1800.
   */
  public synchronized long timeToReceiveTimeout() {
    if(receiveTimeout == 0) {
      return -1; // does not require wakeup select() by receive timeout
    }
    long ellapsedMs = System.currentTimeMillis() - lastReceiveTimestamp;
    // This uses wall-clock time. The assert, active only with -ea, checks that the clock has not
    // moved backwards.
    assert(ellapsedMs >= 0);
    if(ellapsedMs >= receiveTimeout) {
      return 0; // need immediate dispatchReceiveTimeout() call
    }
    return receiveTimeout - ellapsedMs; // need the dispatchReceiveTimeout() call after the returned ms
  }

  public synchronized void dispatchReceiveTimeout() {
    if(receiveTimeout == 0) {
      return; // this Connection has no receive timeout set, skip
    }
    long ellapsedMs = System.currentTimeMillis() - lastReceiveTimestamp;
    assert(ellapsedMs >= 0);
    if(ellapsedMs >= receiveTimeout) { // eliminates 'false' calls of dispatchReceiveTimeout() (probably some 'data-received' call was delayed)
      userHandler.handleReceiveTimeout(this);
      // The timestamp is reset after the handler runs. A handler that keeps the connection open
      // gets the next timeout one full period later, not on every select pass.
      lastReceiveTimestamp = System.currentTimeMillis();
    }
  }

  private final class SocketHandler extends SocketConnectionHandler {
    @Override
    public void handleConnectionEstablished(SocketConnection connection) {
      assert(connection != null);
      // Each SocketHandler serves only the socket of its enclosing ConnectionImpl.
      assert(connection.equals(sc));
      ConnectionManager.getLogger().fine(String.format("connection %h: connection established", ConnectionImpl.this));
      try {
        // The socket is made readable before the pending connect registration is dropped. A
        // ClosedChannelException from either step reports an error instead of establishment.
        owner.getMultiplexor().addReadable(sc); // register the newly connected socket to receive inputs
        owner.getMultiplexor().removeConnectable(sc); // no more connection-pending
        userHandler.handleConnectionEstablished(ConnectionImpl.this);
      }
      catch(ClosedChannelException e) {
        ConnectionManager.getLogger().log(Level.FINE, String.format("connection %h: closed channel", ConnectionImpl.this), e);
        userHandler.handleConnectionError(ConnectionImpl.this, e);
      }
    }

    @Override
    public void handleConnectionError(SocketConnection connection, IOException cause) {
      assert(connection != null);
      assert(cause != null);
      assert(connection.equals(sc));
      ConnectionManager.getLogger().log(Level.FINE, String.format("connection %h: connection error", ConnectionImpl.this), cause);
      userHandler.handleConnectionError(ConnectionImpl.this, cause);
    }

    @Override
    public void handleInputDataAvailable(SocketConnection connection) {
      assert(connection != null);
      assert(connection.equals(sc));
      ConnectionManager.getLogger().fine(String.format("connection %h: input data available, input-buffer size: %d", ConnectionImpl.this, inputBuffer.getBufferSize()));
      // The bytes stay in inputBuffer until the user reads them. Only the input limit check bounds
      // how much can pile up.
      userHandler.handleDataReceived(ConnectionImpl.this);
    }
    
    @Override
    public void handleEndOfStream(SocketConnection connection) {
      assert(connection != null);
      assert(connection.equals(sc));
      ConnectionManager.getLogger().fine(String.format("connection %h: end of stream (connection closed by peer)", ConnectionImpl.this));
      userHandler.handleEndOfStream(ConnectionImpl.this);
    }
  }

  private final class OutputBufferHandler extends BufferHandler {
    @Override
    public void handleBufferChanged(Buffer b) {
      assert(b != null);
      ConnectionManager.getLogger().finest(String.format("connection %h: output-buffer size: %d", ConnectionImpl.this, b.size()));
      // Once the socket is no longer open, later buffer changes cause no registration and no
      // callbacks.
      if(!sc.isOpen()) { // socket closed, quit
        return;
      }
      // The writable flag makes add and remove happen once per empty/non-empty switch. For
      // example, writes of 10 and then 20 bytes register once, and draining to 0 unregisters once
      // and reports empty once.
      if(b.size() > 0 && !writable) { // register socket for writing events
        try {
          owner.getMultiplexor().addWritable(sc);
        }
        catch(ClosedChannelException e) {
          // this socket is closed, quit
        }
        // The flag is set even when addWritable failed on a closed channel, so later changes do
        // not retry the registration.
        writable = true;
      }
      if(b.size() == 0 && writable) { // unregister socket from writing events
        owner.getMultiplexor().removeWritable(sc);
        writable = false;
        userHandler.handleOutputBufferEmpty(ConnectionImpl.this); // new state
      }
      // This check runs on every change, so the handler fires repeatedly while the size stays at
      // or above the limit. For example, with a limit of 1024, a size of 1024 triggers it and a
      // size of 1000 does not.
      if(outputBufferLimit > 0 && outputBufferLimit <= b.size()) { // number of bytes has exceeded
        userHandler.handleOutputBufferLimitReached(ConnectionImpl.this); // new state
      }
    }

    private boolean writable = false;
  }

  private final class InputBufferHandler extends BufferHandler {
    @Override
    public void handleBufferChanged(Buffer b) {
      assert(b != null);
      ConnectionManager.getLogger().finest(String.format("connection %h: input-buffer size: %d", ConnectionImpl.this, b.size()));
      if(!sc.isOpen()) { // socket closed, quit
        return;
      }
      // With the default handler, the connection closes on the first change that reaches the
      // limit. Later changes then stop at the closed-socket check above.
      if(inputBufferLimit > 0 && inputBufferLimit <= b.size()) { // number of bytes has exceeded
        userHandler.handleInputBufferLimitReached(ConnectionImpl.this); // new state
      }
    }
  }

  private final ConnectionManagerImpl owner;
  private final SocketConnection sc;
  /**
   * This is volatile because setHandler writes it under the lock while the socket and buffer
   * callbacks read it without one.
   */
  private volatile ConnectionHandler userHandler;
  private final InputOutputBuffer inputBuffer;
  private final InputOutputBuffer outputBuffer;

  /**
   * A value of 0 disables the limit check, and negative values are rejected by the setters.
   */
  private int outputBufferLimit = 0;
  private int inputBufferLimit = 0;
  /**
   * The timeout is in milliseconds, and 0 means timeoutToReceiveTimeout returns -1 and no receive
   * timeout is ever dispatched.
   */
  private long receiveTimeout = 0;
  private long lastReceiveTimestamp = 0;
}
