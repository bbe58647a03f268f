/*
 * Checked exception: the stream ended before a requested read completed.
 */
package ru.quatevel.comms.stream.binary;

public final class EndOfStreamException extends Exception {

  public EndOfStreamException(String msg) {
    super(msg);
  }

}
