package o

/**
 * Map selection snapshot content.
 * @constructor store current state
 * @param content current map selection content
 */
class MapSelectionSnapshot(
        content: MapSelectionContent) {

    /**
     * Timestamp of snapshot creation
     */
    private val timestamp: Long = System.currentTimeMillis()

    /**
     * Content of snapshot.
     */
    val data: ByteArray = content.serialize()

    /**
     * Total number of points stored for this snapshot.
     */
    val count: Int = content.pointsCount()

    /**
     * Content of snapshot, as the selection compares and restores it.
     */
    val items: ByteArray
        get() = data

    /**
     * Number of points of snapshot.
     */
    val size: Int
        get() = count

}
