/*
 * Output filter that prints each written chunk to standard output as a hex line prefixed with >>.
 * It then forwards the same bytes, unchanged, to the wrapped stream.
 */
package ru.quatevel.comms.stream.dumper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.quatevel.comms.binary.Binary;
import ru.quatevel.comms.util.Unsigned;

public class OutputStreamDumper extends FilterOutputStream {

  public OutputStreamDumper(OutputStream out) {
    super(out);
  }

  @Override
  public void write(int b)
    throws IOException {
    // The int is narrowed to a byte first, matching the single byte the wrapped stream writes.
    System.out.printf(">>%s\n", new Binary(new int[]{Unsigned.byteToUnsignedByte((byte) b)}).toHexString());
    this.out.write(b);
  }

  @Override
  public void write(byte[] buf, int off, int len)
    throws IOException {
    // Overriding the array form keeps FilterOutputStream's default from routing each byte through
    // write(int), which would print one line per byte.
    System.out.printf(">>%s\n", new Binary(buf, off, len).toHexString());
    this.out.write(buf, off, len);
  }

}
