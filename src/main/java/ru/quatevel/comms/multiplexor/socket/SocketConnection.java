package ru.quatevel.comms.multiplexor.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import ru.quatevel.comms.multiplexor.Connectable;
import ru.quatevel.comms.multiplexor.Writable;

/**
 * A bidirectional, connection-oriented socket channel.
 *
 * Objects of this class can be connected to some remote TCP socket
 * (outgoing connection) or spawned from {@link SocketListener} by
 * accepting a TCP connection request (incoming connection).
 * Incoming connections are predefined as already connected, so no
 * need to perform {@link SocketConnection#connect} operation.
 *
 * This class provides API to perform basic operations with a socket channel,
 * and also callback mechanism from the Multiplexor's dispatching thread,
 * to notify caller about some events, specific for this connection.
 * For instance, arrival of input data from peer. Handler class that receives
 * registered callbacks should be derived from {@link SocketConnectionHandler}.
 *
 * Input and output buffers can be set, respectively, to an output and an
 * input stream; received data is then written to the input buffer, and data
 * available in the output buffer is sent to the peer.
 */
public final class SocketConnection
                implements Connectable, ru.quatevel.comms.multiplexor.Readable, Writable
{
  // public interface

  /**
   * Indicates if this connection was spawned from a {@link SocketListener},
   * or user must perform an open connect().
   *
   * @return true if connection is established without connect() (connection
   *               is incoming), false if user must connect() before using it
   */
  public boolean isIncoming() { return incoming; }

  /**
   * Indicates if underlying socket is open (incoming / outgoing).
   *
   * @see SocketChannel#isOpen
   */
  public boolean isOpen()
  {
    assert channel != null;
    return channel.isOpen();
  }

  /**
   * Indicates if outgoing connection is in progress.
   *
   * @see SocketChannel#isConnectionPending
   */
  public boolean isConnecting()
  {
    assert channel != null;
    return channel.isConnectionPending();
  }

  /**
   * Indicates if socket is connected.
   *
   * @see SocketChannel#isConnected
   */
  public boolean isConnected()
  {
    assert channel != null;
    return channel.isConnected();
  }

  /**
   * Returns the socket address that this socket is bound to
   *
   * @return the local address, or null if the socket isn't bound.
   *
   * @see java.net.Socket#getLocalSocketAddress
   */
  public SocketAddress getLocalAddr()
  {
    assert channel != null;
    return channel.socket().getLocalSocketAddress();
  }

  /**
   * Returns the socket address this socket is connected to
   *
   * @return the remote address, or null if the socket isn't connected.
   *
   * @see java.net.Socket#getRemoteSocketAddress
   */
  public SocketAddress getRemoteAddr()
  {
    assert channel != null;
    return channel.socket().getRemoteSocketAddress();
  }

  /**
   * Sets the handler that wants to be notified on various
   * socket communication events.
   *
   * Note that callback methods are executed from within the Multiplexor
   * dispatching thread.
   *
   * This method is synchronized to protect reference update.
   *
   * @param handler : The handler
   *
   * @see SocketConnectionHandler
   */
  synchronized public void setHandler(SocketConnectionHandler handler) { this.handler = handler; }

  /**
   * Sets the input buffer that receives data read from this connection.
   *
   * This method is synchronized to protect reference update.
   *
   * @param inputBuffer : input buffer for this connection
   */
  synchronized public void setInputBuffer(OutputStream inputBuffer) { this.inputBuffer = inputBuffer; }

  /**
   * Sets the output buffer that supplies data to be sent over this connection.
   *
   * This method is synchronized to protect reference update.
   *
   * @param outputBuffer : output buffer for this connection
   */
  synchronized public void setOutputBuffer(InputStream outputBuffer) { this.outputBuffer = outputBuffer; }

  /**
   * Initiates a connection to the given remote address.
   *
   * @param remoteAddr : socket address to be connected to
   *
   * @return true if connection was established. false if pending
   *
   * @throws IOException if some IO error occurs
   *
   * @see SocketChannel#connect
   */
  public boolean connect(SocketAddress remoteAddr)
                   throws IOException
  {
    assert channel != null;
    // On this non-blocking channel connect returns true only when the connection completes at
    // once. Otherwise it stays pending, and dispatchConnect later finishes it and notifies the
    // handler.
    if (channel.connect(remoteAddr))
    {
      // connection established immediately
      if (handler != null) handler.handleConnectionEstablished(this);
      return true;
    }
    else
    {
      // connection is pending, handleConnectionEstablished(this) will be called on success
      return false;
    }
  }

  /**
   * Closes underlying socket channel.
   *
   * @throws IOException if some IO error occurs
   *
   * @see java.io.Closeable#close
   */
  public void close()
              throws IOException
  {
    assert channel != null;
    channel.close();
  }

  // implementation of Connectable
  @Override
  public SocketChannel getChannel()
  {
    return channel;
  }

  // callback from Multiplexor
  @Override
  synchronized public void dispatchConnect()
  {
    assert channel != null;
    try
    {
      // A false result means the connection is still pending. It is treated as an internal error
      // rather than waited on, and the RuntimeException is not caught below, so it reaches the
      // dispatching thread.
      if (!channel.finishConnect())
      {
        throw new RuntimeException("internal error: finishConnect return false on connected socket");
      }
      else
      {
        if (handler != null) handler.handleConnectionEstablished(this);
      }
    }
    catch (IOException e)
    {
      // A refused or failed connection surfaces here as an IOException from finishConnect, not as
      // a false result.
      if (handler != null) handler.handleConnectionError(this, e);
    }
  }

  // callback from Multiplexor
  @Override
  synchronized public void dispatchInput()
  {
    assert channel != null;
    try
    {
      // Each input event reads at most 512 bytes. Any further pending bytes stay in the socket for
      // a later call.
      final int maxPacketSize = 512;
      ByteBuffer bb = ByteBuffer.allocate(maxPacketSize);
      // In non-blocking mode read returns 0 when nothing is available, so no callback fires. It
      // returns -1 once the peer has closed its side.
      int bytesRead = channel.read(bb);
      assert bytesRead <= maxPacketSize;
      if (bytesRead == -1)
      {
        if (handler != null) handler.handleEndOfStream(this);
      }
      else if (bytesRead > 0)
      {
        // With no input buffer set, the bytes are discarded, yet the handler below is still told
        // that input arrived.
        if (inputBuffer != null)
        {
          inputBuffer.write(bb.array(), 0, bytesRead); // bb.array() is available
          // because the buffer is not direct
        }
        if (handler != null) handler.handleInputDataAvailable(this);
      }
    }
    catch (IOException e)
    {
      if (handler != null) handler.handleConnectionError(this, e);
    }
  }

  // callback from Multiplexor
  @Override
  synchronized public void dispatchOutput()
  {
    assert channel != null;
    try
    {
      if (handler != null)
      {
        // The handler runs first so it can fill the output buffer before its available bytes are
        // measured.
        handler.handleOutputDataRequired(this);
      }
      if (outputBuffer != null)
      {
        int bytesAvailable = outputBuffer.available();
        if (bytesAvailable != 0)
        {
          assert bytesAvailable > 0;
          ByteBuffer bb = ByteBuffer.allocate(bytesAvailable);
          // Marking and later resetting lets the bytes be copied without being consumed. Only what
          // the channel accepts is skipped, so unsent bytes stay at the front for the next call.
          // For example, 1000 available and 600 written leaves 400. The stream must support mark
          // and reset.
          outputBuffer.mark(bytesAvailable);
          // A single read must return every available byte. A short read raises a RuntimeException
          // that the IOException handler below does not catch.
          if (outputBuffer.read(bb.array()) != bytesAvailable)
          {
            throw new RuntimeException("internal error: incomplete read from buffer");
          }
          outputBuffer.reset();
          int bytesWritten = channel.write(bb);
          assert bytesWritten <= bytesAvailable;
          outputBuffer.skip(bytesWritten);
        }
      }
    }
    catch (IOException e)
    {
      if (handler != null) handler.handleConnectionError(this, e);
    }
  }

  /**
   * Construct a non-connected connection
   *
   * @throws IOException if some IO error occurs
   *
   * @see SocketChannel#open
   * @see SocketChannel#configureBlocking
   */
  public SocketConnection()
                   throws IOException
  {
    incoming = false;
    channel = SocketChannel.open();
    // A channel must be non-blocking to be registered with a selector. This also keeps connect,
    // read and write from waiting.
    channel.configureBlocking(false);
  }

  // wraps an accepted channel as an incoming connection
  protected SocketConnection(SocketChannel channel)
                   throws IOException
  {
    assert channel != null;
    // An accepted channel is already connected, so it is marked incoming and needs no connect()
    // call.
    incoming = true;
    this.channel = channel;
    this.channel.configureBlocking(false);
  }

  private final boolean        incoming;
  private final SocketChannel  channel;

  /**
   * The handler and both buffers may stay null; every use checks for null. Their setters share
   * this object's lock with the dispatch methods, so none of them changes in the middle of a
   * dispatch.
   */
  private SocketConnectionHandler handler      = null;
  private OutputStream            inputBuffer  = null;
  private InputStream             outputBuffer = null;
}
