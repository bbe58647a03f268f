/*
 * Checked exception: fewer bytes are buffered than a non-blocking read requires.
 */
package ru.quatevel.comms.stream.binary;

public class DataNotAvailableException extends Exception {

  public DataNotAvailableException(String msg) {
    super(msg);
  }

}
