/*
 * Abstract read-only view of a pack's size, compression, version and name.
 */
package o;

abstract class PackMetadata {
    abstract long uncompressedSize();

    abstract int compressionMethod();

    abstract long compressedSize();

    abstract int version();

    abstract String name();
}
