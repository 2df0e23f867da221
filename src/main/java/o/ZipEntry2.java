/*
 * Immutable description of one ZIP entry: name, size, compression method, two flags and the raw
 * header bytes. Equality is checked against any PartialZipEntry through its accessors, and the
 * header arrays are compared by content. hashCode combines the same six values in the same order,
 * so equal ZipEntry2 instances hash alike.
 */
package o;

import java.util.Arrays;

final class ZipEntry2 extends PartialZipEntry {

  private final String name;
  private final long size;
  private final int compressionMethod;
  private final boolean isPartial;
  private final boolean isEndOfArchive;
  /**
   * The array passed to the constructor is kept and returned by headerBytes() as it is, so a later
   * change to its contents changes equals, hashCode and toString.
   */
  private final byte[] headerBytes;

  @Override
  final String name() {
    return name;
  }

  @Override
  final long size() {
    return size;
  }

  @Override
  final int compressionMethod() {
    return compressionMethod;
  }

  @Override
  final boolean isPartial() {
    return isPartial;
  }

  @Override
  final boolean isEndOfArchive() {
    return isEndOfArchive;
  }

  @Override
  final byte[] headerBytes() {
    return headerBytes;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof PartialZipEntry) {
      PartialZipEntry zipEntry = (PartialZipEntry) o;
      return (name == null ? zipEntry.name() == null : name.equals(zipEntry.name()))
          && size == zipEntry.size()
          && compressionMethod == zipEntry.compressionMethod()
          && isPartial == zipEntry.isPartial()
          && isEndOfArchive == zipEntry.isEndOfArchive()
          && (Arrays.equals(
          headerBytes, zipEntry instanceof ZipEntry2 ? ((ZipEntry2) zipEntry).headerBytes : zipEntry.headerBytes()));
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    int name = this.name == null ? 0 : this.name.hashCode();
    long size = this.size;
    return ((((((name ^ 1000003) * 1000003) ^ (int) (size ^ (size >>> 32)))
        * 1000003
        ^ compressionMethod)
        * 1000003
        ^ (true != isPartial ? 1237 : 1231))
        * 1000003
        ^ (true != isEndOfArchive ? 1237 : 1231))
        * 1000003
        ^ Arrays.hashCode(headerBytes);
  }

  @Override
  public final String toString() {
    String name = this.name;
    long size = this.size;
    int compressionMethod = this.compressionMethod;
    boolean isPartial = this.isPartial;
    boolean isEndOfArchive = this.isEndOfArchive;
    // Arrays.toString prints the bytes as signed decimals in brackets, such as [1, -2], or "null"
    // for a null array.
    String stringValue = Arrays.toString(headerBytes);
    // The 126 covers the fixed text and the small values, and the two lengths cover the name and
    // the header text, with a null name counted as "null".
    return new StringBuilder(126 + String.valueOf(name).length() + String.valueOf(stringValue).length())
        .append("ZipEntry{name=")
        .append(name)
        .append(", size=")
        .append(size)
        .append(", compressionMethod=")
        .append(compressionMethod)
        .append(", isPartial=")
        .append(isPartial)
        .append(", isEndOfArchive=")
        .append(isEndOfArchive)
        .append(", headerBytes=")
        .append(stringValue)
        .append("}")
        .toString();
  }

  ZipEntry2(
      String name, long size, int compressionMethod, boolean isPartial, boolean isEndOfArchive, byte[] headerBytes) {
    this.name = name;
    this.size = size;
    this.compressionMethod = compressionMethod;
    this.isPartial = isPartial;
    this.isEndOfArchive = isEndOfArchive;
    this.headerBytes = headerBytes;
  }
}
