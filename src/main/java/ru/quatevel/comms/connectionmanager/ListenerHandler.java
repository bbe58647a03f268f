package ru.quatevel.comms.connectionmanager;

import java.io.IOException;

/**
 * Listener accept events callback interface.
 * You can implement this interface and then set it as an object to serve Listener accept events.
 * Overriding this interface is guaranteed to cause no malfunctions in connection logic.
 * @see Listener#setHandler
*/
public class ListenerHandler {
  /**
   * Connection accepted event handler.
   * This method is invoked by a ConnectionManager when an incoming connection has been accepted and registered at the owner ConnectionManager.
   * This method implementation is empty. Override it to handle the event.
   * @param listener a Listener which has accepted a new connection.
   * @param newConnection the newly accepted Connection.
   * @see #handleConnectionAcceptError
  */
  public void handleConnectionAccepted(Listener listener, Connection newConnection) { /* empty */ }

  /**
   * Connection accept error event handler.
   * This method is invoked by a ConnectionManager when an incoming connection has been accepted but cannot be registered at the owner ConnectionManager.
   * This method implementation is empty. Override it to handle the event.
   * @param listener the related Listener.
   * @param ioe the exception preventing connection registration.
   * @see #handleConnectionAccepted
  */
  public void handleConnectionAcceptError(Listener listener, IOException ioe) { /* empty */ }
}
