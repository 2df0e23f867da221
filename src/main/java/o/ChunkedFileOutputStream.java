/*
 * Splits an incoming byte stream into entries and routes each entry's bytes. Buffer2 collects
 * bytes until it can hand back a header as a PathEntry. A regular file entry has its header sent
 * to the target and its body written to a file under outputDir. Other entries have their header
 * and body written into the target at computed positions. The fields remaining, offset,
 * currentEntry and outputStream carry the position across write calls, so one entry may arrive
 * split over many calls.
 */
package o;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Parses a stream of entries: file entries are extracted into {@code outputDir},
 * everything else is passed on to the target.
 */
final class ChunkedFileOutputStream extends OutputStream {
    private final File outputDir;
    private final Target2 target;

    private final Buffer2 buffer = new Buffer2();
    /**
     * Entry whose body is currently being consumed; it is replaced only when both remaining and
     * offset are zero.
     */
    private PathEntry currentEntry;
    private long remaining;

    private FileOutputStream outputStream;

    /**
     * Nonzero only after an entry that reports write(); it is the next position in the target for
     * that entry's bytes.
     */
    private long offset;

    ChunkedFileOutputStream(File outputDir, Target2 target) {
        this.outputDir = outputDir;
        this.target = target;
    }

    @Override
    public final void write(int b) throws IOException {
        this.write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public final void write(byte[] bytes) throws IOException {
        this.write(bytes, 0, bytes.length);
    }

    @Override
    public final void write(byte[] bytes, int off, int len) throws IOException {
        while (len > 0) {
            // Read the next entry header once the previous entry has been fully written.
            if (this.remaining == 0L && this.offset == 0L) {
                // A result of -1 ends this call without consuming the rest of the input.
                int consumed = this.buffer.write(bytes, off, len);
                if (consumed == -1) {
                    break;
                }
                off += consumed;
                len -= consumed;
                this.currentEntry = this.buffer.getEntry();
                if (this.currentEntry.write()) {
                    this.remaining = 0L;
                    this.target.writeHeader(this.currentEntry.getHeader(), 0, this.currentEntry.getHeader().length);
                    // Once set, offset never returns to zero, so after such an entry the header
                    // branch is never entered again and every later byte is appended to the
                    // target.
                    this.offset = this.currentEntry.getHeader().length;
                } else if (this.currentEntry.isFileEntry() && !this.currentEntry.isDirectory()) {
                    this.target.write(this.currentEntry.getHeader());
                    File file = new File(this.outputDir, this.currentEntry.getName());
                    // Canonical paths resolve ".." and links, so a name such as "../x" that leads
                    // outside outputDir is rejected before anything is created.
                    if (!this.isInsideOutputDir(file)) {
                        throw new IOException("Entry is outside the output directory: " + this.currentEntry.getName());
                    }
                    file.getParentFile().mkdirs();
                    this.remaining = this.currentEntry.read();
                    // The stream stays open across calls until remaining bytes of this entry have
                    // been written.
                    this.outputStream = new FileOutputStream(file);
                } else {
                    this.target.writeHeader(this.currentEntry.getHeader(), 0, this.currentEntry.getHeader().length);
                    this.remaining = this.currentEntry.read();
                }
            }

            if (!this.currentEntry.isDirectory()) {
                int written;
                if (this.currentEntry.write()) {
                    this.target.writeAt(this.offset, bytes, off, len);
                    written = len;
                    this.offset += len;
                } else if (this.currentEntry.isFileEntry()) {
                    // Capped at remaining so bytes of the next entry are not written into this
                    // file.
                    written = (int) Math.min(len, this.remaining);
                    this.outputStream.write(bytes, off, written);
                    this.remaining -= written;
                    if (this.remaining == 0L) {
                        this.outputStream.close();
                    }
                } else {
                    written = (int) Math.min(len, this.remaining);
                    // Position is header length plus bytes already written; with a 512-byte
                    // header, a size of 1000 and remaining 700, the chunk goes at 512 + 1000 - 700
                    // = 812.
                    this.target.writeAt(this.currentEntry.getHeader().length + this.currentEntry.read() - this.remaining, bytes, off, written);
                    this.remaining -= written;
                }

                off += written;
                len -= written;
            }
        }

    }

    @Override
    public final void close() throws IOException {
        if (this.outputStream != null) {
            this.outputStream.close();
        }
    }

    private boolean isInsideOutputDir(File file) throws IOException {
        // A trailing separator is added so that a sibling such as "/out2" does not pass as inside
        // "/out".
        String base = new File(this.outputDir, "").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
