/*
 * Writes packed objects or raw Binary buffers to an output stream and flushes after every write,
 * so each buffer is pushed through before the call returns.
 */
package ru.quatevel.comms.stream.binary;

import java.io.IOException;
import java.io.OutputStream;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferOverflowException;
import ru.quatevel.comms.binary.BufferPackException;
import ru.quatevel.comms.binobject.Packable;

public final class BinaryOutputWriter {
  private final OutputStream out;

  public BinaryOutputWriter(OutputStream out) {
    assert (out != null);
    this.out = out;
  }

  public void packAndWrite(Packable obj)
    throws IOException, BufferOverflowException, BufferPackException {
    assert (obj != null);
    this.writeBuf(obj.pack());
  }

  public void writeBuf(Binary buf)
    throws IOException {
    assert (buf != null);
    // The whole buffer is handed over in one write call. The flush then forces it past any
    // buffering in the wrapped streams.
    this.out.write(buf.toByteArray());
    this.out.flush();
  }

}
