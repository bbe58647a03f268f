package ru.quatevel.comms.multiplexor.socket;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import ru.quatevel.comms.multiplexor.Acceptable;

/**
 * Listens for incoming TCP connections. Each accepted channel is wrapped as an incoming
 * SocketConnection and passed to the handler. Bind it before it can accept.
 */
public final class SocketListener
                implements Acceptable
{
  // public interface

  /**
   * Indicates if listener is open.
   *
   * @return true if socket channel is open. false otherwise
   */
  public boolean isOpen()
  {
    assert server != null;
    return server.isOpen();
  }

  /**
   * Indicates if listening socket is bound to address or not.
   *
   * @return true if socket is bound. false otherwise
   *
   * @see java.net.ServerSocket#isBound
   */
  public boolean isBound()
  {
    assert server != null;
    return server.socket().isBound();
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
   * @see SocketListenerHandler
   */
  synchronized public void setHandler(SocketListenerHandler handler) { this.handler = handler; }

  /**
   * Binds this listener to specified local address
   *
   * @param localAddr : address to listen on
   *
   * @throws IOException : if some IO error occurs
   *
   * @see java.net.ServerSocket#bind
   */
  public void bind(SocketAddress localAddr)
              throws IOException
  {
    assert server != null;
    server.socket().bind(localAddr);
  }

  /**
   * Closes underlying server socket channel.
   *
   * @throws IOException : if some IO error occurs
   *
   * @see ServerSocketChannel#close
   */
  public void close()
              throws IOException
  {
    assert server != null;
    server.close();
  }

  // implementation of Acceptable
  @Override
  public ServerSocketChannel getChannel()
  {
    return server;
  }

  // callback from Multiplexor
  @Override
  synchronized public void dispatchAccept()
  {
    assert server != null;
    try
    {
      // A non-blocking accept returns null when no connection is pending. Nothing is reported
      // then.
      SocketChannel channel = server.accept();
      if (channel != null && handler != null)
      {
        // The SocketConnection constructor switches the channel to non-blocking mode. If that
        // throws an IOException, handleConnectionAcceptFailed is called instead.
        handler.handleConnectionAccepted(this, new SocketConnection(channel));
      }
    }
    catch (IOException e)
    {
      if (handler != null) handler.handleConnectionAcceptFailed(this, e);
    }
  }

  /**
   * Constructs a non-listening listener
   *
   * @throws IOException if some IO error occurs
   *
   * @see ServerSocketChannel#open
   * @see ServerSocketChannel#configureBlocking
   */
  public SocketListener()
                   throws IOException
  {
    server = ServerSocketChannel.open();
    // Non-blocking mode lets accept return at once and allows registration with a selector.
    server.configureBlocking(false);
  }

  final private ServerSocketChannel server;

  private SocketListenerHandler     handler      = null;
}
