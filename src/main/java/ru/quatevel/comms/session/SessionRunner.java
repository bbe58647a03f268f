package ru.quatevel.comms.session;

// Dispatches incoming data of a session until it is completed;
// any failure terminates the session.
public final class SessionRunner
                <SESSION extends AbstractSession<?, ?, ?>>
                implements Runnable
{
  public SessionRunner(SESSION session)
  {
    assert session != null;
    this.session = session;
  }

  @Override
  public void run()
  {
    assert session != null;
    try
    {
      while (!session.isCompleted())
      {
        // Blocks for each message. Any exception, including runtime ones, ends the loop and marks
        // the session terminated; the exception itself is dropped.
        session.dispatchIncomingData(true);
      }
    }
    catch (Exception e)
    {
      session.terminate();
    }
  }

  private final SESSION session;
}
