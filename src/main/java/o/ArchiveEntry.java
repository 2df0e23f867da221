/*
 * Immutable record of one archive entry that adds compression, size, version, flag, comment and
 * offset details to the id and name held by PackKey.
 */
package o;

import java.io.InputStream;

public final class ArchiveEntry extends PackKey {
    final int method;
    final long compressedSize;
    final int version;
    final long uncompressedSize;
    final int flags;
    final String comment;
    final long offset;
    /**
     * The stream is kept exactly as passed in, and this class neither reads nor closes it.
     */
    final InputStream stream;

    /**
     * The id and name go to PackKey, and every other argument is stored unchanged in the field of
     * the same name.
     */
    ArchiveEntry(int id, String name, int method, long compressedSize, int version, long uncompressedSize, int flags, String comment, long offset, InputStream stream) {
        super(id, name);
        this.method = method;
        this.compressedSize = compressedSize;
        this.version = version;
        this.uncompressedSize = uncompressedSize;
        this.flags = flags;
        this.comment = comment;
        this.offset = offset;
        this.stream = stream;
    }
}
