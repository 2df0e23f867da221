/*
 * Immutable record of a file's extraction progress: status, path, offset, remaining byte count and
 * a previous chunk value. Equality is checked against any PackMetadata through its accessors.
 * hashCode mixes the same five values in the same order, so equal SliceCheckpoints hash alike.
 */
package o;

final class SliceCheckpoint extends PackMetadata {

  private final int status;

  private final String filePath;

  private final long offset;
  private final long remaining;
  private final int chunk;

  @Override
  final int fileExtractionStatus() {
    return status;
  }

  @Override
  final String filePath() {
    return filePath;
  }

  @Override
  final long fileOffset() {
    return offset;
  }

  @Override
  final long remainingBytes() {
    return remaining;
  }

  @Override
  final int previousChunk() {
    return chunk;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof PackMetadata) {
      PackMetadata sliceCheckpoint = (PackMetadata) o;
      // A null path matches only a null path; the other values are compared with ==.
      return status == sliceCheckpoint.fileExtractionStatus()
          && (filePath == null
          ? sliceCheckpoint.filePath() == null
          : filePath.equals(sliceCheckpoint.filePath()))
          && offset == sliceCheckpoint.fileOffset()
          && remaining == sliceCheckpoint.remainingBytes()
          && chunk == sliceCheckpoint.previousChunk();
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    int status = this.status;
    int filePath = this.filePath == null ? 0 : this.filePath.hashCode();
    long offset = this.offset;
    int offset1 = (int) (offset ^ (offset >>> 32));
    long remaining = this.remaining;
    // Each step XORs in one field and multiplies by 1000003. A null path counts as 0, and each
    // long is folded into 32 bits by XORing its halves.
    return ((((((status ^ 1000003) * 1000003) ^ filePath) * 1000003) ^ offset1) * 1000003 ^ (int) (remaining ^ (remaining >>> 32)))
        * 1000003 ^ chunk;
  }

  @Override
  public final String toString() {
    int status = this.status;
    String filePath = this.filePath;
    long offset = this.offset;
    long remaining = this.remaining;
    int chunk = this.chunk;
    // The 157 covers the fixed labels and the numbers. String.valueOf makes a null path count as 4
    // characters, which matches the "null" that append writes.
    return new StringBuilder(157 + String.valueOf(filePath).length())
        .append("SliceCheckpoint{fileExtractionStatus=")
        .append(status)
        .append(", filePath=")
        .append(filePath)
        .append(", fileOffset=")
        .append(offset)
        .append(", remainingBytes=")
        .append(remaining)
        .append(", previousChunk=")
        .append(chunk)
        .append("}")
        .toString();
  }

  /**
   * Values are stored without checks; a null path is accepted and handled by equals, hashCode and
   * toString.
   */
  SliceCheckpoint(
      int status,
      String filePath,
      long offset,
      long remaining,
      int chunk) {
    this.status = status;
    this.filePath = filePath;
    this.offset = offset;
    this.remaining = remaining;
    this.chunk = chunk;
  }


}
