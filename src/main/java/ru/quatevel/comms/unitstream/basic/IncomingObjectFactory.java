/*
 * Factory that supplies the fixed header length and creates header and body objects for incoming
 * units, unpacking bytes into each. Subclasses create the blank instances and decide from a header
 * whether a body exists. The two create methods combine that construction with unpacking.
 */
package ru.quatevel.comms.unitstream.basic;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.Unpackable;

public abstract class IncomingObjectFactory<H extends IncomingUnitHeader,
                                            B extends Unpackable> {

  public abstract int getIncomingUnitHeaderLength();

  public abstract boolean hasIncomingUnitBody(H header);

  public abstract H newIncomingUnitHeader()
    throws ObjectFactoryException;

  public abstract B newIncomingUnitBody(H header)
    throws ObjectFactoryException;

  public H createIncomingUnitHeader(Binary buf)
    throws ObjectFactoryException, BufferUnderflowException, BufferUnpackException {
    assert (buf != null);
    final H header = this.newIncomingUnitHeader();
    assert (header != null);
    header.unpack(buf);
    return header;
  }

  public B createIncomingUnitBody(H header, Binary bodyBuf)
    throws ObjectFactoryException, BufferUnderflowException, BufferUnpackException {
    assert (header != null);
    assert (bodyBuf != null);
    // When the header says there is no body, the bytes are not unpacked and null is returned,
    // whatever their length.
    if (!this.hasIncomingUnitBody(header))
      return null;
    final B body = this.newIncomingUnitBody(header);
    assert (body != null);
    body.unpack(bodyBuf);
    return body;
  }

}
