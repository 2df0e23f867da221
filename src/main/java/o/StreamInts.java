/*
 * Reads a small little-endian integer from an InputStream, and decodes one from a byte array.
 * readInt loops until length bytes arrive or the stream ends. Bytes that never arrive stay zero,
 * and any exception yields 0.
 */
package o;

import java.io.InputStream;

public class StreamInts {

    private static final byte[] SCRATCH = new byte[8];

    public static int readInt(final InputStream stream,
            final int length) {
        try {
            final byte[] bytes = new byte[length];
            int off = 0;
            while (off < length) {
                final int n = stream.read(bytes, off, length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            final int value = StreamInts.bytesToInt(bytes, 0, length);
            return value;
        } catch (final Exception e) {
            return 0;
        }
    }

    public static int bytesToInt(final byte[] in,
            final int offset,
            final int bytes) {
        int accum = 0;
        for (int k = 0; k < bytes; k++) {
            // Byte k is shifted left by k*8 bits, so {0x01, 0x02} decodes as 0x0201, which is 513.
            accum += (in[offset + k] & 0xFF) << (k << 3);
        }
        return accum;
    }
}
