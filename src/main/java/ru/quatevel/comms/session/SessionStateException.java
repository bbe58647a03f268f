/*
 * Checked exception that AbstractSession throws when an already completed session is completed
 * again or asked to dispatch more data.
 */
package ru.quatevel.comms.session;

public final class SessionStateException extends Exception
{
  public SessionStateException(String msg)
  {
    super(msg);
  }
}
