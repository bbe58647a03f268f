/*
 * Reads exact byte counts from an input stream into Binary buffers, and can unpack them into an
 * Unpackable. readBuf blocks until every requested byte has arrived. readBufNonblock first
 * compares available() with the request and refuses if too few bytes are buffered. lookAheadBuf
 * wraps that non-blocking read in mark and reset, so the bytes stay in the stream for a later
 * read.
 */
package ru.quatevel.comms.stream.binary;

import java.io.IOException;
import java.io.InputStream;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.binary.BufferUnderflowException;
import ru.quatevel.comms.binary.BufferUnpackException;
import ru.quatevel.comms.binobject.Unpackable;

public final class BinaryInputReader {
  private final InputStream in;

  public BinaryInputReader(InputStream in) {
    assert (in != null);
    this.in = in;
  }

  public int availableBytes()
    throws IOException {
    return this.in.available();
  }

  public void readAndUnpackNonblock(int nBytes, Unpackable obj)
    throws IOException, EndOfStreamException, DataNotAvailableException, BufferUnderflowException,
           BufferUnpackException {
    assert (obj != null);
    final Binary buf = this.readBufNonblock(nBytes);
    obj.unpack(buf);
  }

  public void readAndUnpack(int nBytes, Unpackable obj)
    throws IOException, EndOfStreamException, BufferUnderflowException, BufferUnpackException {
    assert (obj != null);
    final Binary buf = this.readBuf(nBytes);
    obj.unpack(buf);
  }

  public Binary readBufNonblock(int nBytes)
    throws IOException, EndOfStreamException, DataNotAvailableException {
    assert (nBytes >= 0);

    final int availableBytes = this.in.available();

    // available() counts bytes readable without blocking. If it is short, nothing is consumed:
    // with 3 available and 8 requested, DataNotAvailableException is thrown.
    if (availableBytes < nBytes)
      throw new DataNotAvailableException("available " + availableBytes + " bytes, but requested " + nBytes);

    return this.readBuf(nBytes);
  }

  public Binary readBuf(int nBytes)
    throws IOException, EndOfStreamException {
    assert (nBytes >= 0);
    final byte[] buf = new byte[nBytes];

    int readBytes = 0;
    // read may return fewer bytes than asked, so the loop advances the offset until the buffer is
    // full, and a negative result means the stream ended partway. With nBytes 0 the loop never
    // runs and an empty buffer is returned.
    while (readBytes < nBytes) {
      final int res = this.in.read(buf, readBytes, nBytes - readBytes);
      if (res < 0)
        throw new EndOfStreamException("unexpected end-of-stream");
      readBytes += res;
    }
    assert (readBytes == nBytes);

    return new Binary(buf);
  }

  public Binary lookAheadBuf(int nBytes)
    throws IOException, EndOfStreamException, DataNotAvailableException {
    assert (nBytes >= 0);

    // The peek depends on mark and reset, so a stream without them is rejected with an unchecked
    // exception.
    if (!this.in.markSupported())
      throw new RuntimeException("input-stream must supports mark & reset");

    // A read limit of nBytes keeps the mark valid across the read. The reset in finally rewinds
    // whether the read succeeded or threw, so a peek never consumes data.
    this.in.mark(nBytes);
    try {
      return this.readBufNonblock(nBytes);
    } finally {
      this.in.reset();
    }
  }

}
