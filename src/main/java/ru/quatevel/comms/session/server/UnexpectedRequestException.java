/*
 * Checked exception with a message and an optional cause, for a server that receives a request it
 * does not expect.
 */
package ru.quatevel.comms.session.server;

public final class UnexpectedRequestException extends Exception {

  public UnexpectedRequestException(String msg) {
    super(msg);
  }

  public UnexpectedRequestException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
