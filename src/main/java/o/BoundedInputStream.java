/*
 * Each read spends from a byte budget set at construction. Once the budget is zero, or after
 * close, reads return -1 without touching the wrapped stream.
 */
package o;

import java.io.IOException;
import java.io.InputStream;

/** Reads at most a fixed number of bytes from the wrapped stream. */
final class BoundedInputStream extends InputStream {
  private final InputStream in;
  private long remaining;

  BoundedInputStream(InputStream in, long length) {
    this.in = in;
    remaining = length;
  }

  @Override
  public final void close() throws IOException {
    super.close();
    in.close();
    remaining = 0;
  }

  @Override
  public final int read() throws IOException {
    if (remaining <= 0) {
      return -1;
    }
    remaining--;
    return in.read();
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    if (remaining <= 0) {
      return -1;
    }
    // The clamp keeps the request within both the budget and int range; with 3 bytes left and len
    // 10, only 3 are requested.
    long lengthToRead = Math.min(len, remaining);
    int length = in.read(b, off, (int) lengthToRead);
    if (length != -1) {
      remaining -= length;
    }
    return length;
  }
}
