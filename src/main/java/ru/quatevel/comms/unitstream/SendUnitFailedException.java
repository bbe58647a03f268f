/*
 * Checked exception: a unit could not be packed for sending. It takes an optional cause.
 */
package ru.quatevel.comms.unitstream;

public final class SendUnitFailedException extends Exception {

  public SendUnitFailedException(String msg) {
    super(msg);
  }

  public SendUnitFailedException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
