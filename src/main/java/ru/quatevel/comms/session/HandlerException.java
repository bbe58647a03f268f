/*
 * A checked exception built from a message, optionally with the exception that caused it.
 */
package ru.quatevel.comms.session;

public final class HandlerException extends Exception
{
  public HandlerException(String msg)
  {
    super(msg);
  }

  public HandlerException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
