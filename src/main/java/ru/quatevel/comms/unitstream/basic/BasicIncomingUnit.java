/*
 * Holds a received unit's header and optional body, both built by the factory given at
 * construction. The two-argument unpack takes an already parsed header and its body bytes. The
 * one-argument unpack splits one buffer into a header of the factory's fixed length and a body of
 * the length that header states, then delegates to the two-argument form. The header and body are
 * null until an unpack succeeds.
 */
package ru.quatevel.comms.unitstream.basic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.Unpackable;
import ru.quatevel.comms.unitstream.IncomingUnit;

public final class BasicIncomingUnit<H extends IncomingUnitHeader,
                                     B extends Unpackable,
                                     F extends IncomingObjectFactory<H, B>>
  implements BasicUnit<H, B>, IncomingUnit {

  private final F factory;
  /**
   * Header and body are assigned together, only after the body is built, so a failed unpack leaves
   * the previous values in place.
   */
  private H header;
  private B body;

  public BasicIncomingUnit(F factory) {
    if (factory == null)
      throw new IllegalArgumentException("factory must not be null");
    this.factory = factory;
    this.header = null;
    this.body = null;
  }

  public F getFactory() {
    return this.factory;
  }

  @Override
  public H getHeader() {
    return this.header;
  }

  @Override
  public B getBody() {
    return this.body;
  }

  public void unpack(H header, Binary bodyBuf)
    throws BufferUnderflowException, BufferUnpackException {
    if (header == null)
      throw new IllegalArgumentException("header must not be null");
    if (bodyBuf == null)
      throw new IllegalArgumentException("body-buf must not be null");
    // The buffer must hold exactly the body the header announces, no more and no less.
    if (header.getBodyLength() != bodyBuf.length())
      throw new IllegalArgumentException("header-body-length != body-buf-length");

    try {
      final B body = this.factory.createIncomingUnitBody(header, bodyBuf);
      // A null body is accepted only for zero bytes; non-empty bytes that the factory returns no
      // object for are rejected.
      if ((body == null) && (bodyBuf.length() > 0))
        throw new BufferUnpackException("not empty unit-body");
      this.header = header;
      this.body = body;
    } catch (ObjectFactoryException e) {
      throw new BufferUnpackException("create object failed", e);
    }
  }

  @Override
  public void unpack(Binary buf)
    throws BufferUnderflowException, BufferUnpackException {
    if (buf == null)
      throw new BufferUnderflowException("buffer can not be null");
    assert (this.factory != null);

    try {
      final int headerLength = this.factory.getIncomingUnitHeaderLength();
      assert (headerLength > 0);
      if (buf.length() < headerLength)
        throw new BufferUnderflowException("buffer too small to unpack header");
      // The header is the first headerLength bytes, and anything past header plus body is ignored.
      // A 30-byte buffer with a header of 8 and a body of 20 leaves 2 bytes unused.
      final Binary headerBuf = new Binary(buf, 0, headerLength);
      final H header = this.factory.createIncomingUnitHeader(headerBuf);
      assert (header != null);
      final int bodyLength = header.getBodyLength();
      // A negative length from the header is rejected before it is used as a slice size.
      if (bodyLength < 0)
        throw new BufferUnpackException("body-length < 0");
      if (buf.length() - headerLength < bodyLength)
        throw new BufferUnderflowException("buffer too small to unpack body");
      this.unpack(header, new Binary(buf, headerLength, bodyLength));
    } catch (ObjectFactoryException e) {
      throw new BufferUnpackException("create object failed", e);
    }
  }

}
