/*
 * Checked exception: received bytes could not be turned into a valid unit. It takes an optional
 * cause.
 */
package ru.quatevel.comms.unitstream;

public final class InvalidUnitReceivedException extends Exception {

  public InvalidUnitReceivedException(String msg) {
    super(msg);
  }

  public InvalidUnitReceivedException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
