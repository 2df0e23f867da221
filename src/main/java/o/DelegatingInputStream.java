/*
 * An InputStream adapter that forwards reading, closing and reopening to a RawEntryStream source.
 * The single-byte and whole-array reads both end up in the three-argument read, so a subclass that
 * overrides only that method changes all three. By default unreadRemaining pushes nothing back and
 * reports 0 bytes.
 */
package o;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

abstract class DelegatingInputStream extends InputStream {

    private RawEntryStream<?> source;
    protected byte[] singleByte = new byte[1];

    public DelegatingInputStream(RawEntryStream<?> inputStream) {
        this.source = inputStream;
    }

    @Override
    public int read() throws IOException {
        // The byte is masked with 0xFF so values above 127 come back as 128–255 and not as
        // negative ints that could be confused with -1.
        if (read(singleByte) == -1) {
            return -1;
        }

        return singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] bufferOut) throws IOException {
        return read(bufferOut, 0, bufferOut.length);
    }

    @Override
    public int read(byte[] bufferOut, int off, int len) throws IOException {
        return source.read(bufferOut, off, len);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    public void open(InputStream stream, int start) throws IOException {
        source.open(stream, start);
    }

    protected byte[] getBuffer() {
        return source.getRawBuffer();
    }

    public int unreadRemaining(PushbackInputStream stream) throws IOException {
        return 0;
    }
}
