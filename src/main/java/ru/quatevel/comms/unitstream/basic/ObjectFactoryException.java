/*
 * Checked exception for a failure to create a header or body object, with an optional cause.
 */
package ru.quatevel.comms.unitstream.basic;

public final class ObjectFactoryException extends Exception {

  public ObjectFactoryException(String msg) {
    super(msg);
  }

  public ObjectFactoryException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
