package o;

/**
 * An entry of a ZIP archive that is read in parts: its name, size, compression method, whether
 * only a part of it has been read yet or it ends the archive, and the bytes of its local header.
 */
abstract class PartialZipEntry {

    abstract String name();

    abstract long size();

    abstract int compressionMethod();

    abstract boolean isPartial();

    abstract boolean isEndOfArchive();

    abstract byte[] headerBytes();
}
