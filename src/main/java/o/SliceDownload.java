/*
 * Holds a pack id and name, which are passed to PackKey, together with slice and chunk position
 * data, sizes, flags and an input stream, all in final fields.
 */
package o;

import java.io.InputStream;

final class SliceDownload extends PackKey
{

    final int flags;
    final int chunkIndex;
    final int chunkStart;
    final int sliceIndex;
    final long sliceOffset;
    final String sliceTag;
    final InputStream stream;
    final String sliceName;
    final long totalBytes;
    final int chunkCount;

    SliceDownload(int id, String name, int sliceIndex, long sliceOffset, String sliceName, String sliceTag, int chunkStart, 
            int chunkIndex, int chunkCount, long totalBytes, int flags, InputStream stream)
    {
        super(id, name);
        this.sliceIndex = sliceIndex;
        this.sliceOffset = sliceOffset;
        this.sliceName = sliceName;
        this.sliceTag = sliceTag;
        this.chunkStart = chunkStart;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.totalBytes = totalBytes;
        this.flags = flags;
        this.stream = stream;
    }

    /**
     * chunkIndex counts from zero, so with chunkCount 4 this returns true only at chunkIndex 3.
     */
    final boolean isLastChunk()
    {
        return chunkIndex + 1 == chunkCount;
    }
}
