/*
 * Holds a byte array with a read position and limit, built on ZigZagCodec. resetLimit is its only
 * operation: it clears the pending tag and moves position and limit.
 */
package o;

/**
 * Keeps the caller's array itself rather than a copy, and starts at the given start position.
 */
final class BufferedZigZagReader extends ZigZagCodec {
    private final byte[]              buffer;
    private       int                 position;
    private       int                 limit;
    /**
     * Starts at Integer.MAX_VALUE and stays there until the first resetLimit call sets it to 0.
     */
    private       int                 nextTag       = Integer.MAX_VALUE;

    BufferedZigZagReader(final byte[] buffer, final int start, final int end, final boolean copyBytesFromSource, final ReaderOptions readerOptions) {
        super(null);
        this.buffer = buffer;
        this.position = start;
        this.limit = end;
    }

    /**
     * Returns the previous nextTag and ignores newLimit. For example, position 3 and limit 5 give
     * end 8, so limit becomes 8 and position 0. A sum of zero or less sets limit to 0 and leaves
     * position at that sum.
     */
    public final int resetLimit(final int newLimit) {
        final int oldNextTag = nextTag;
        nextTag = 0;
        final int end = position + limit;
        position = end;
        if (end > 0) {
            limit = end;
            position = end - end;
        } else {
            limit = 0;
        }
        return oldNextTag;
    }
}
