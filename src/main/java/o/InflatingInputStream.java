/*
 * Decompresses raw deflate data, with no zlib header or checksum because the Inflater uses nowrap.
 * Compressed input is pulled from the source through the inherited read into a private buffer. The
 * read loop inflates until bytes come out, refills when the inflater needs input, and returns -1
 * once the stream is finished or needs a dictionary. After that, unreadRemaining can push
 * unconsumed compressed bytes back onto a PushbackInputStream so the next reader starts where the
 * deflate data ended. open replaces the inflater so the object can be reused for another entry.
 */
package o;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data read from the wrapped source.
 */
public class InflatingInputStream extends DelegatingInputStream {

    private Inflater inflater;
    private byte[] buffer;
    private int inputLength;
    private byte[] singleByte = new byte[1];

    public InflatingInputStream(RawEntryStream<?> inputStream, int bufferSize) {
        super(inputStream);
        inflater = new Inflater(true);
        buffer = new byte[bufferSize];
    }

    @Override
    public int read() throws IOException {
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

        try {
            while (true) {
                int n;
                // inflate returns 0 when it needs input, has finished or needs a dictionary, so a
                // nonzero count is returned at once even if it is below len.
                if ((n = inflater.inflate(bufferOut, off, len)) != 0) {
                    return n;
                }

                // A preset dictionary is never supplied here, so that case ends the stream like
                // normal completion.
                if (inflater.finished() || inflater.needsDictionary()) {
                    break;
                }

                if (inflater.needsInput()) {
                    fill();
                }
            }
        } catch (DataFormatException ex) {
            throw new IOException(ex);
        }

        return -1;
    }

    @Override
    public void open(InputStream stream, int start) throws IOException {
        if (inflater != null) {
            // An ended Inflater cannot be used again, so a new one is created before reading a new
            // entry.
            inflater.end();
            inflater = new Inflater(true);
        }
        super.open(stream, start);
    }

    @Override
    public int unreadRemaining(PushbackInputStream stream) throws IOException {
        // getRemaining counts the input bytes from the last fill that the inflater did not
        // consume. For example, if fill read 512 bytes and 40 remain, the bytes at offsets 472 to
        // 511 of the raw buffer are unread.
        int distOverhead = inflater.getRemaining();
        if (distOverhead > 0) {
            stream.unread(getBuffer(), inputLength - distOverhead, distOverhead);
        }
        return distOverhead;
    }

    @Override
    public void close() throws IOException {
        if (inflater != null) {
            inflater.end();
        }
        super.close();
    }

    /**
     * Reads the next chunk of compressed input into the inflater.
     */
    private void fill() throws IOException {
        // super.read goes straight to the source and not to this class's inflating read. The byte
        // count is kept for unreadRemaining.
        inputLength = super.read(buffer, 0, buffer.length);
        if (inputLength == -1) {
            // Running out of input before the deflate stream finishes is an error and not a normal
            // end of stream.
            throw new EOFException("Unexpected end of input stream");
        }
        inflater.setInput(buffer, 0, inputLength);
    }

}
