/*
 * Implements a listener on top of a SocketListener that belongs to one connection manager. bind()
 * registers the socket listener with the owner's multiplexor for accept events, which arrive in
 * the inner SocketHandler. The handler wraps each accepted socket connection in a ConnectionImpl,
 * adds it to the owner's incoming set and passes it to the user handler. close() removes the
 * listener from the owner before closing the socket listener.
 */
package ru.quatevel.comms.connectionmanager.impl;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.logging.Level;

import ru.quatevel.comms.connectionmanager.ConnectionManager;
import ru.quatevel.comms.connectionmanager.Listener;
import ru.quatevel.comms.connectionmanager.ListenerHandler;
import ru.quatevel.comms.multiplexor.socket.SocketConnection;
import ru.quatevel.comms.multiplexor.socket.SocketListener;
import ru.quatevel.comms.multiplexor.socket.SocketListenerHandler;

/**
 *Содержит методы для внутренней реализации слушателя интерфейса Listener на 
 *основе SocketListener.
 */
public final class ListenerImpl implements Listener {
	
	/**
	 * @param owner владеющий менеджер соединений, не может быть null
	 * @throws IOException
	 */
	protected ListenerImpl(ConnectionManagerImpl owner) throws IOException {
		assert owner != null;
		
		this.owner = owner;
		// The internal handler is installed at construction, before any bind, so accept events
		// from the socket listener always go through it.
		sl = new SocketListener();
		sl.setHandler(new SocketHandler());
		// Starts as a plain ListenerHandler, and setHandler rejects null, so userHandler is never
		// null, which the handler asserts rely on.
		userHandler = new ListenerHandler();
		
	}
	
	@Override
	public synchronized State getState() {
		// Closed is tested first, so a closed listener reports CLOSED whether or not it was bound.
		if (sl.isOpen() == false)
			return State.CLOSED;
		if (sl.isBound())
			return State.BOUND;
		else
			return State.UNBOUND;
	}
	
	@Override
	public ConnectionManagerImpl getConnectionManager() {
		return owner;
	}
	
	@Override
	public synchronized void bind(SocketAddress localAddr) throws IOException {
		// Binding happens before registration, so if bind throws, the listener never enters the
		// multiplexor.
		sl.bind(localAddr);
		
		// добавим себя в селектор для приёма входящих соединений
		owner.getMultiplexor().addAcceptable(sl);
		ConnectionManager.getLogger().fine(
				String.format("listener %h: bound on address %s", this, localAddr));
	}

	@Override
	public synchronized void close() throws IOException {
		// Returning early on a closed socket listener makes repeated close() calls no-ops, which
		// keeps removeListener's presence assert from failing.
		if (sl.isOpen() == false)
			return;
		// Locks this listener first and then the owner's listener set. closeAllListeners keeps
		// this order by calling close() without holding that set.
		owner.removeListener(this);
		sl.close();
		ConnectionManager.getLogger().fine(
				String.format("listener %h closed", this));		
	}

	@Override
	public synchronized void setHandler(ListenerHandler handler) {
		if (handler == null)
			throw new NullPointerException("handler must not be null");
		userHandler = handler;
	}
	
	/**
	 * Менеджер соединений, которому пренадлежит данный слушатель. 
	 */
	private final ConnectionManagerImpl owner;
	
	/**
	 * Код внутренней реализации слушателя.
	 */
	private final SocketListener sl;
	
	/**
	 * Обработчик слушателя, реализованный пользователем.
	 */
	private volatile ListenerHandler userHandler;
	
	/**
	 * Этот класс содержит реализацию детально зависящую от особенностей реализации
	 * слушателя на базе multiplexor.
	 */
	private final class SocketHandler extends SocketListenerHandler {

		@Override
		public void handleConnectionAccepted(SocketListener listener,
				SocketConnection newConnection) {
			assert listener != null;
			assert newConnection != null;
			assert listener.equals(sl);
			assert userHandler != null;
				
			ConnectionManager.getLogger().fine(
					String.format("listener %h: new connection accepted, remote-addr: %s", ListenerImpl.this, newConnection.getRemoteAddr()));
			
			// Добавим новое соединение в менеджер и пользователю
			try {
				// The connection is registered with the owner before the user handler sees it, so
				// it is already counted and covered by closeAllIncomingConnections. An IOException
				// from this block is logged at SEVERE and passed to the user handler as an accept
				// error instead of being thrown back to the multiplexor.
				ConnectionImpl connection = new ConnectionImpl(owner, newConnection);
				owner.addIncomingConnection(connection);
				userHandler.handleConnectionAccepted(ListenerImpl.this, connection);
			} catch (IOException e) {
				ConnectionManager.getLogger().log(
						Level.SEVERE, 
						String.format("listener %h: init connection failed", ListenerImpl.this), 
						e);
				userHandler.handleConnectionAcceptError(ListenerImpl.this, e);		
			}
			
			
		}

		@Override
		public void handleConnectionAcceptFailed(SocketListener listener,
				IOException cause) {
			assert listener != null;
			assert cause != null;
			assert listener.equals(sl);
			assert userHandler != null;
	
			// Accept failures are logged only at FINE and then forwarded; nothing here closes the
			// listener.
			ConnectionManager.getLogger().log(
					Level.FINE, 
					String.format("listener %h: connection accept failed", ListenerImpl.this), 
					cause);
			
			userHandler.handleConnectionAcceptError(ListenerImpl.this, cause);			
		}
		
	};
}
