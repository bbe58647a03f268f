/*
 * Passes every read through to the wrapped stream and prints each byte received to standard output
 * as hex after "<<".
 */
package ru.quatevel.comms.stream.dumper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.quatevel.comms.binary.Binary;

public class InputStreamDumper extends FilterInputStream {

  public InputStreamDumper(InputStream in) {
    super(in);
  }

  @Override
  public int read()
    throws IOException {
    final int b = this.in.read();
    if (b >= 0)
      System.out.printf("<<%s\n", new Binary(new int[]{b}).toHexString());
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len)
    throws IOException {
    final int n = this.in.read(buf, off, len);
    // Only the n bytes actually read, starting at off, are printed; end of stream and zero-length
    // reads print nothing.
    if (n > 0)
      System.out.printf("<<%s\n", new Binary(buf, off, n).toHexString());
    return n;
  }

}
