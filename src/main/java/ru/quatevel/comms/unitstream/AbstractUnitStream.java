/*
 * Base for unit streams bound to one connection. The constructor wraps the connection's output and
 * input streams in a writer and a reader, sendUnit packs and writes a unit, and subclasses
 * implement receiveUnit with the protected helpers. Those helpers turn the reader's
 * DataNotAvailableException into a null result, so a non-blocking caller gets null instead of an
 * exception when too few bytes are buffered.
 */
package ru.quatevel.comms.unitstream;

import java.io.IOException;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.stream.binary.BinaryInputReader;
import ru.quatevel.comms.stream.binary.BinaryOutputWriter;
import ru.quatevel.comms.stream.binary.DataNotAvailableException;
import ru.quatevel.comms.stream.binary.EndOfStreamException;

public abstract class AbstractUnitStream<U extends IncomingUnit> implements UnitStream<U> {
  private final Connection connection;
  private final BinaryOutputWriter writer;
  private final BinaryInputReader reader;

  public AbstractUnitStream(Connection connection)
    throws IOException {
    assert (connection != null);

    this.connection = connection;
    // The streams are fetched once here, and every later send and receive shares these two
    // wrappers.
    this.writer = new BinaryOutputWriter(this.connection.getOutputStream());
    this.reader = new BinaryInputReader(this.connection.getInputStream());
  }

  @Override
  public final Connection getConnection() {
    return this.connection;
  }

  @Override
  public void sendUnit(OutgoingUnit unit)
    throws IOException, SendUnitFailedException {
    assert (unit != null);

    try {
      // Both kinds of packing failure are rethrown as SendUnitFailedException with the cause kept,
      // leaving callers only that and IOException to handle.
      this.writer.packAndWrite(unit);
    } catch (BufferOverflowException e) {
      throw new SendUnitFailedException("pack unit failed", e);
    } catch (BufferPackException e) {
      throw new SendUnitFailedException("pack unit failed", e);
    }
  }

  protected final Binary receiveBuf(int nBytes, boolean blockingMode)
    throws IOException, EndOfStreamException {
    assert (nBytes >= 0);

    if (blockingMode)
      return this.reader.readBuf(nBytes);

    try {
      return this.reader.readBufNonblock(nBytes);
    } catch (DataNotAvailableException e) {
      // Null means the bytes are not buffered yet. Nothing was consumed, so the same call can be
      // repeated later.
      return null;
    }
  }

  protected final int availableBytes()
    throws IOException {
    return this.reader.availableBytes();
  }

  /**
   * A peek: on success the bytes stay unread, and null means fewer than nBytes are buffered. The
   * connection's input stream must support mark and reset.
   */
  protected final Binary lookAheadBuf(int nBytes)
    throws IOException, EndOfStreamException {
    try {
      return this.reader.lookAheadBuf(nBytes);
    } catch (DataNotAvailableException e) {
      return null;
    }
  }

}
