package ru.quatevel.comms.connectionmanager;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import ru.quatevel.comms.connectionmanager.impl.ConnectionManagerImpl;

/**
 * Multiplexes connections.
 * This manager is an abstract runnable entity extending Runnable interface and providing capability of establishing connections, listening for incoming connections and serving all existing connections.
 * To run a ConnectionManager simply create an instance of it and start a thread defined by the Manager invoking the Manager's run() method. Ensure that all data transferring on Connections registered at the Manager must done on a single (i.g. the same) thread that invokes the Manager's run() method. While all Connection methods are thread safe, all connection handlers should be running in a single thread that invokes the Manager's run() method.
 * Note that listeners and connections should not be created directly, but are created by a ConnectionManager for specific Manager. A ConnectionManager closes all registered listener and connections on exit.
*/
public abstract class ConnectionManager implements Runnable {
  /**
   * Returns the listeners currently registered at this manager.
   */
  public abstract List<Listener> getListeners();

  /**
   * Returns a list of all incoming Connections registered at this Manager.
   * @return a list of all incoming TcpConnections registered at this Manager.
  */
  public abstract List<Connection> getIncomingConnections();

  /**
   * Returns a count of all incoming TcpConnections registered at this Manager.
   * @return a count of all incoming TcpConnections registered at this Manager.
  */
  public abstract int getIncomingConnectionsCount();

  /**
   * Returns a list of all outgoing Connections registered at this Manager.
   * @return a list of all outgoing TcpConnections registered at this Manager.
  */
  public abstract List<Connection> getOutgoingConnections();

  /**
   * Returns a count of all outgoing TcpConnections registered at this Manager.
   * @return a count of all outgoing TcpConnections registered at this Manager.
  */
  public abstract int getOutgoingConnectionsCount();

  /**
   * Adds a new TCP connection.
   * This method returns a new Connection. The connection is not connected at the moment. To establish the connection connect() method should be invoked on the returned Connection.
   * Note that closing of the returned TcpConnection is only allowed by the Manager, not the using side.
   * This ConnectionManager automatically closes all registered connections on exit.
   * @return a new TcpConnection not connected yet. You should invoke the Connection.connect() method to establish the Connection.
   * @throws IOException on I/O error.
  */
  public abstract Connection addConnection() throws IOException;

  /**
   * Adds a new TCP connection listener.
   * This method returns a new Listener. The listener is not bound to a local socket address at the moment. To establish the Listener bind() method should be invoked on the returned Listener.
   * Note that closing of the returned Listener is only allowed by the Manager, not the using side.
   * This Manager automatically closes all registered listeners on exit.
   * @return a new Listener not bound yet to any local socket address. You should invoke the Listener.bind() method to bind the Listener to a local socket address.
   * @throws IOException on I/O error.
  */
  public abstract Listener addListener() throws IOException;

  /**
   * Closes all registered listeners.
   *
  */
  public abstract void closeAllListeners();

  /**
   * Closes all registered incoming connections.
   *
  */
  public abstract void closeAllIncomingConnections();

  /**
   * Closes all registered outgoing connections.
   *
  */
  public abstract void closeAllOutgoingConnections();

  /**
   * Closes all registered connections (i.g. incoming and outgoing).
   * This method invokes closeAllIncomingConnections() and closeAllOutgoingConnections() methods.
  */
  public void closeAllConnections() {
    // Incoming connections are closed before outgoing ones. What closing means for each connection
    // is left to the concrete manager.
    closeAllIncomingConnections();
    closeAllOutgoingConnections();
  }

  /**
   * Closes everything: all listeners and all connections.
   * This method invokes closeAllListeners() and closeAllConnections() methods.
  */
  public void closeAll() {
    // Listeners are closed before connections, so no listener is left open to register new
    // incoming connections once the connection lists have been emptied.
    closeAllListeners();
    closeAllConnections();
  }

  /**
   * This method should be invoked to exit the running Manager.
   * Note that an implementation should close all registered listeners and connections on exit.
  */
  public abstract void exit();

  /**
   * This method should be invoked in a separate Thread in order to run the Manager.
   * This method can be terminated by time-out or by a call to the exit() method.
   * @see #exit
  */
  @Override
  public abstract void run();

  /**
   * Opens a ConnectionManager.
   * This Factory method creates a new ConnectionManager using ConnectionManager service provider.
   * @return a newly opened ConnectionManager.
   * @throws IOException if I/O error occurs.
  */
  public static ConnectionManager open() throws IOException {
    // This always builds a ConnectionManagerImpl directly, with no provider lookup. Each call
    // yields a separate manager that needs its own thread running run().
    return new ConnectionManagerImpl();
  }

  /**
   * Returns the common connection manager package-wide logger.
   * The logger allows registering external handlers in order to collect logging messages of this package's objects.
   * @return the logger for this package classes.
  */
  public static Logger getLogger() {
    // Every manager and connection logs here. Per-connection events are at FINE and FINEST, so the
    // logger level must be lowered to see them.
    return logger;
  }
  /**
   * The static strong reference keeps this named logger from being garbage collected. Otherwise
   * its configured level and handlers could be lost.
   */
  private static final Logger logger = Logger.getLogger("ru.quatevel.comms.connectionmanager");
}
