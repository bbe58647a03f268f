/*
 * Outgoing unit with a header and an optional body. It packs to the header bytes followed by the
 * body bytes.
 */
package ru.quatevel.comms.unitstream.basic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;
import ru.quatevel.comms.binobject.Packable;
import ru.quatevel.comms.unitstream.OutgoingUnit;

public final class BasicOutgoingUnit<H extends OutgoingUnitHeader, B extends Packable>
  implements BasicUnit<H, B>, OutgoingUnit {

  private final H header;
  private final B body;

  public BasicOutgoingUnit(H header,
                           B body) {
    assert (header != null);
    this.header = header;
    this.body = body;
  }

  @Override
  public H getHeader() {
    return this.header;
  }

  @Override
  public B getBody() {
    return this.body;
  }

  @Override
  public Binary pack()
    throws BufferOverflowException, BufferPackException {
    assert (this.header != null);
    final Binary bodyBuf = (this.body == null) ? null : this.body.pack();
    // The body length is written into the header just before the header is packed, so it matches
    // the bytes that follow: a 20-byte body sets 20, and a null body sets 0. Packing therefore
    // changes the header object this unit holds.
    this.header.setBodyLength((bodyBuf == null) ? 0 : bodyBuf.length());
    return Binary.concat(this.header.pack(), bodyBuf);
  }

}
