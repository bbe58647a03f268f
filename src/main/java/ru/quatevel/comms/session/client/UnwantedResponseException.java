/*
 * Checked exception that carries a message, plus an underlying cause when built with the
 * two-argument constructor.
 */
package ru.quatevel.comms.session.client;

public final class UnwantedResponseException extends Exception
{
  public UnwantedResponseException(String msg)
  {
    super(msg);
  }

  public UnwantedResponseException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
