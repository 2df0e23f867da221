package o;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads values at given positions of a table file.
 */
public class TableReader
{
    private final FileChannel channel;

    public TableReader(FileChannel channel) {
        this.channel = channel;
    }

    /**
     * Reads the int at byte position {@code position} of the file, in the byte order of {@code intBuf}
     * (a buffer of at least 4 bytes, reused by the caller).
     */
    public int readIntAt(ByteBuffer intBuf, long position) throws IOException {
        intBuf.clear();
        intBuf.limit(4);
        long at = position;
        // A positional read may return fewer bytes than asked, so read until the buffer is full.
        while (intBuf.hasRemaining()) {
            int read = channel.read(intBuf, at);
            if (read < 0) {
                throw new EOFException("end of table file at " + at);
            }
            at += read;
        }
        intBuf.flip();
        return intBuf.getInt();
    }
}
