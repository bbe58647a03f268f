/*
 * Receives units framed as a fixed-length header followed by a body whose length the header
 * states, using a factory to build the header and body objects. receiveUnit reads the header, then
 * the body, and hands both to a new BasicIncomingUnit. In non-blocking mode it first peeks through
 * incomingUnitAvailable, so bytes are only consumed once the whole unit is buffered. Unpack and
 * factory failures on either part are reported as InvalidUnitReceivedException.
 */
package ru.quatevel.comms.unitstream.basic;

import java.io.IOException;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.connection.Connection;
import ru.quatevel.comms.stream.binary.EndOfStreamException;
import ru.quatevel.comms.unitstream.AbstractUnitStream;
import ru.quatevel.comms.unitstream.InvalidUnitReceivedException;

public class AbstractBasicUnitStream<H extends IncomingUnitHeader,
                                     B extends Unpackable,
                                     F extends IncomingObjectFactory<H, B>>
  extends AbstractUnitStream<BasicIncomingUnit<H, B, F>> {

  private final F factory;

  public AbstractBasicUnitStream(Connection connection, F factory)
    throws IOException {
    super(connection);
    assert (factory != null);
    this.factory = factory;
  }

  public final F getFactory() {
    return this.factory;
  }

  @Override
  public BasicIncomingUnit<H, B, F> receiveUnit(boolean blockingMode)
    throws IOException, EndOfStreamException, InvalidUnitReceivedException {
    assert (this.factory != null);

    // read header
    if (!blockingMode && !this.incomingUnitAvailable())
      return null; // non-blocking interface: occured only if blockingMode==false
    final int headerLength = this.factory.getIncomingUnitHeaderLength();
    assert (headerLength > 0);
    final Binary headerBuf = this.receiveBuf(headerLength, blockingMode);
    assert (headerBuf != null);
    H header = null;
    try {
      header = this.factory.createIncomingUnitHeader(headerBuf);
    } catch (BufferUnderflowException e) {
      throw new InvalidUnitReceivedException("unpack received header failed", e);
    } catch (BufferUnpackException e) {
      throw new InvalidUnitReceivedException("unpack received header failed", e);
    } catch (ObjectFactoryException e) {
      throw new InvalidUnitReceivedException("create header object failed", e);
    }
    assert (header != null);

    // receive body
    final int bodyLength = header.getBodyLength();
    final Binary bodyBuf = this.receiveBuf(bodyLength, blockingMode); // (bodyBuf != null) || (bodyLength == 0)

    // unpack and construct unit
    final BasicIncomingUnit<H, B, F> unit = new BasicIncomingUnit<>(this.factory);
    try {
      // Besides the caught exceptions, this throws IllegalArgumentException if the body length in
      // the header differs from the buffer length.
      unit.unpack(header, bodyBuf);
    } catch (BufferUnderflowException e) {
      throw new InvalidUnitReceivedException("unpack received body failed", e);
    } catch (BufferUnpackException e) {
      throw new InvalidUnitReceivedException("unpack received body failed", e);
    }

    return unit;
  }

  protected boolean incomingUnitAvailable()
    throws IOException, EndOfStreamException, InvalidUnitReceivedException {
    assert (this.factory != null);

    // look ahead at header
    final int headerLength = this.factory.getIncomingUnitHeaderLength();
    assert (headerLength > 0);
    // The header is only peeked, so receiveUnit reads and parses these same bytes again. Each
    // non-blocking receive therefore builds the header object twice.
    final Binary headerBuf = this.lookAheadBuf(headerLength);
    if (headerBuf == null)
      return false;
    H header = null;
    try {
      header = this.factory.createIncomingUnitHeader(headerBuf);
    } catch (BufferUnderflowException e) {
      throw new InvalidUnitReceivedException("unpack received header failed", e);
    } catch (BufferUnpackException e) {
      throw new InvalidUnitReceivedException("unpack received header failed", e);
    } catch (ObjectFactoryException e) {
      throw new InvalidUnitReceivedException("create header object failed", e);
    }
    assert (header != null);

    // available length of unit?
    if (this.availableBytes() - headerLength < header.getBodyLength())
      return false;

    return true;
  }

}
