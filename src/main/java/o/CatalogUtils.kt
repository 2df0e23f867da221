package o

/**
 * Points (waypoints) of a track.
 */
object CatalogUtils {

    /** @return `true` when [catalog] holds the point with ID [uid] */
    @JvmStatic
    fun contains(catalog: TrackRecord, uid: Long): Boolean = catalog.waypoints.any { it.id == uid }

    /** Adds [record] to the points of [catalog] and marks the point as belonging to it. */
    @JvmStatic
    fun add(catalog: TrackRecord, record: ProfileRecord) {
        record.catalog = catalog
        catalog.waypoints.add(record)
    }
}
