/*
 * Holds a created tile's content and optional raw bytes, with value equality over both.
 */
package o

class TileCreatorResult(
        val tileContent: TileContent?,
        var rawData: ByteArray? = null) {

    /** Same as [rawData]. */
    val bytes: ByteArray? get() = rawData

    /** Same as [tileContent]. */
    val content: TileContent? get() = tileContent

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TileCreatorResult

        if (tileContent != other.tileContent) return false
        // contentEquals compares array contents, not references, and treats two null arrays as
        // equal.
        if (!rawData.contentEquals(other.rawData)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tileContent?.hashCode() ?: 0
        // contentHashCode keeps the hash in line with the content-based equals, so equal arrays
        // give equal hashes.
        result = 31 * result + (rawData?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TileCreatorResult(tileContent=$tileContent, rawData=${rawData?.contentToString()})"
    }
}
