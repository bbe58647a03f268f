/*
 * Tracks the listeners, outgoing connections and incoming connections of one connection manager,
 * and drives them all from the loop in run(). Each pass works out how long the multiplexor may
 * block from the nearest receive timeout among all connections, lets the multiplexor select and
 * dispatch ready channels, then asks every connection to check its receive timeout. Listeners and
 * connections report back through removeListener, addIncomingConnection and removeConnection.
 * Other threads read copies of the sets or stop the loop with exit(). Each of the three sets is
 * guarded by locking on the set itself.
 */
package ru.quatevel.comms.connectionmanager.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import ru.quatevel.comms.connectionmanager.Connection;
import ru.quatevel.comms.connectionmanager.ConnectionManager;
import ru.quatevel.comms.connectionmanager.Listener;
import ru.quatevel.comms.multiplexor.Multiplexor;

public final class ConnectionManagerImpl extends ConnectionManager {
	
	/**
	 * Shared with listeners, which register their socket listeners on it in bind(). In this class,
	 * run() selects on it and closes it after the loop ends.
	 */
	private final Multiplexor multiplexor;
	private final Set<ListenerImpl> listeners;
	/**
	 * No method in this class holds both set locks at once: each loop locks one set, releases it,
	 * then locks the other.
	 */
	private final Set<ConnectionImpl> outgoingConnections, incomingConnections;
	
	public ConnectionManagerImpl() throws IOException {
		multiplexor = new Multiplexor();
		listeners = new HashSet<ListenerImpl>();
		outgoingConnections = new HashSet<ConnectionImpl>();
		incomingConnections = new HashSet<ConnectionImpl>();
		getLogger().fine("new connection manager created");
	}
	
	@Override
	public List<Listener> getListeners() {
		// Returns a copy taken under the lock, so callers can iterate over it or close its members
		// while the set itself changes.
		synchronized(listeners) {
			return new ArrayList<Listener>(listeners);			
		}
	}
	
	@Override
	public List<Connection> getIncomingConnections() {
		synchronized(incomingConnections) {
			return new ArrayList<Connection>(incomingConnections);
		}
	}

	@Override
	public int getIncomingConnectionsCount() {
		synchronized(incomingConnections) {
			return incomingConnections.size();
		}
	}
	
	@Override
	public List<Connection> getOutgoingConnections() {
		synchronized(outgoingConnections) {
			return new ArrayList<Connection>(outgoingConnections);
		}
	}

	@Override
	public int getOutgoingConnectionsCount() {
		synchronized(outgoingConnections) {
			return outgoingConnections.size();
		}
	}

	public Multiplexor getMultiplexor() {
		return multiplexor;
	}
	
	@Override
	public ConnectionImpl addConnection() throws IOException {
		// The connection is built outside the lock, so a failing constructor leaves the set
		// unchanged.
		ConnectionImpl newConnection = new ConnectionImpl(this);
		synchronized(outgoingConnections) {
			outgoingConnections.add(newConnection);
			getLogger().fine(
					String.format("connection-manager: new outgoing connection %h added, total outgoing connections: %d", 
							newConnection, outgoingConnections.size()));
		}
		return newConnection;
	}

	@Override
	public ListenerImpl addListener() throws IOException {
		ListenerImpl newListener = new ListenerImpl(this);
		synchronized(listeners) {
			listeners.add(newListener);
			getLogger().fine(
					String.format("connection-manager: new listener %h added, total listeners: %d", 
							newListener, listeners.size()));
		}
		return newListener;
	}
	
	@Override
	public void closeAllListeners() {
		// закрываем вне блокировки множества: close() слушателя блокирует слушатель, затем множество
		for (Listener l : getListeners()) {
			try {
				l.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		assert getListeners().size() == 0;
		getLogger().finer("connection-manager: all listeners closed");
	}

	@Override
	public void closeAllIncomingConnections() {
		synchronized(incomingConnections) {
			// Unlike closeAllListeners, this holds the set lock. Iterating a toArray() snapshot
			// keeps the loop valid if close() removes entries from the set, which the assert after
			// the loop expects. The set monitor is reentrant, so a removal on this thread is not
			// blocked.
			for (Object l : incomingConnections.toArray()) {
				assert l instanceof ConnectionImpl;
				try {
					((ConnectionImpl)l).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			assert incomingConnections.size() == 0;			
		}
		getLogger().finer("connection-manager: all incoming connections closed");
	}

	@Override
	public void closeAllOutgoingConnections() {
		synchronized(outgoingConnections) {
			for (Object l : outgoingConnections.toArray()) {
				assert l instanceof ConnectionImpl;
				try {
					((ConnectionImpl)l).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			assert outgoingConnections.size() == 0;
		}
		getLogger().finer("connection-manager: all outgoing connections closed");
	}
	
	@Override
	public void exit() {
		getLogger().finer("connection-manager: exit request..");
		// Because running is volatile, the loop thread sees this change. wakeup() makes a select
		// that is blocked with no timeout return, so the loop can test the flag.
		running = false;
		multiplexor.wakeup();
	}
	
	@Override
	public void run() {
		assert running == false; // запустить повторно менеджер нельзя
		
		running = true;
		getLogger().fine("connection-manager: running..");
		do {
			try {

				// A result of -1 makes selectAndDispatch block until a channel is ready, 0 makes
				// it poll without blocking, and a positive value bounds the wait by the nearest
				// receive timeout.
				long maxBlockingTimeout = calculateMaxBlockingTimeout();
				getLogger().finest(String.format("connection-manager: running select (for maximum %d millisec)..", maxBlockingTimeout));
				multiplexor.selectAndDispatch(maxBlockingTimeout);
				
				// проверяем таймауты
				synchronized (outgoingConnections) {
					// Runs after every select return, whether woken by I/O, by wakeup() or by the
					// timeout, so a timeout reached during the wait is handled right after select
					// returns.
					for (Object c : outgoingConnections.toArray())
						((ConnectionImpl)c).dispatchReceiveTimeout();
				}				
				
				synchronized (incomingConnections) {
					for (Object c : incomingConnections.toArray())
						((ConnectionImpl)c).dispatchReceiveTimeout();
				}
				
				
				
			} catch (IOException e) {
				// Any IOException or interrupt ends the loop after the current pass; there is no
				// retry.
				getLogger().log(Level.SEVERE, "connection-manager: select & dispatch failed", e);
				e.printStackTrace();

				// в случае ошибки, мы останавливаем менеджер
				running = false;
			} catch (InterruptedException e) {
				getLogger().fine("connection-manager: interrupted");
				running = false;
			}
		} while (running);			
		
		// при выходе закрываем все слушатели, соединения и селектор
		closeAll();
		// Cleanup runs on the loop thread after the loop. The multiplexor is closed last, and a
		// failure there is only logged.
		try {
			multiplexor.close();
		} catch (IOException e) {
			getLogger().log(Level.WARNING, "connection-manager: multiplexor close failed", e);
		}
		getLogger().fine("connection-manager: stopped");
	}

	
	
	protected void removeListener(ListenerImpl listener) {
		synchronized(listeners) {
			// The assert requires the listener to be present, so each listener must be removed at
			// most once.
			boolean removeResult = listeners.remove(listener);
			assert removeResult == true;
			getLogger().fine(
					String.format("connection-manager: listener %h removed, total listeners: %d", listener, listeners.size()));			
		}		
	}
	
	protected void addIncomingConnection(ConnectionImpl connection) {
		synchronized(incomingConnections) {
			assert connection.isIncoming();
			// HashSet.add returns false for a duplicate, so adding the same connection twice trips
			// the assert.
			boolean addResult = incomingConnections.add(connection);
			assert addResult == true; 
			getLogger().fine(
					String.format("connection-manager: incoming connection %h added, total incoming connections: %d", connection, incomingConnections.size()));
		}
	}
	
	protected void removeConnection(ConnectionImpl connection) {
		// The set is chosen by isIncoming(). Removing an absent connection leaves the set
		// unchanged and only logs.
		if (connection.isIncoming()) {
			synchronized(incomingConnections) {
				incomingConnections.remove(connection);
				getLogger().fine(
						String.format("connection-manager: incoming connection %h removed, total incoming connections: %d", connection, incomingConnections.size()));		
			}
		} else {
			synchronized(outgoingConnections) {
				outgoingConnections.remove(connection);
				getLogger().fine(
						String.format("connection-manager: outgoing connection %h removed, total outgoing connections: %d", connection, outgoingConnections.size()));				
			}
		}
	}
	
	protected long calculateMaxBlockingTimeout() {
		long maxTimeoutForOutgoingConnections = -1;
		long maxTimeoutForIncomingConnections = -1;
		synchronized (outgoingConnections) {
			maxTimeoutForOutgoingConnections = calculateMaxBlockingTimeout(outgoingConnections);
		}
		synchronized (incomingConnections) {
			maxTimeoutForIncomingConnections = calculateMaxBlockingTimeout(incomingConnections);
		}
		
		// -1 from either set means that set has no pending timeout. Example: outgoing 300 and
		// incoming -1 gives 300; outgoing 300 and incoming 120 gives 120; both -1 gives -1, which
		// means an unbounded wait.
		if (maxTimeoutForOutgoingConnections == -1)
			return maxTimeoutForIncomingConnections;
		else 
			if (maxTimeoutForIncomingConnections == -1) 
				return maxTimeoutForOutgoingConnections;
			else 
				return Math.min(maxTimeoutForOutgoingConnections, maxTimeoutForIncomingConnections);
	}
	
	/**
	 * Returns the smallest non-negative timeToReceiveTimeout() in the set, or -1 if there is none;
	 * negative values are skipped. Example: 500, -1, 200 gives 200. The caller must hold the set's
	 * lock.
	 */
	private final static long calculateMaxBlockingTimeout(Set<ConnectionImpl> connections) {
		long minTimeToReceiveTimeout = -1;
		for (ConnectionImpl c : connections) {
			assert c != null;
			long ttrt = c.timeToReceiveTimeout(); 
					
			if (ttrt >= 0) {
				if (minTimeToReceiveTimeout == -1 || minTimeToReceiveTimeout > ttrt)
					minTimeToReceiveTimeout = ttrt;
			}
		}
		return minTimeToReceiveTimeout;
	}
	
	
	/**
	 * Volatile because exit() writes it from another thread while run() reads it on each pass. The
	 * IOException and interrupt paths in run() also clear it.
	 */
	private volatile boolean running = false;
	
}
