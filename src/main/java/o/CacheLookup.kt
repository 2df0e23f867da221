package o

/**
 * Finds the geocache of a point.
 */
class CacheLookup private constructor() {

    /** Geocaching data of [point] (empty data when it has none). */
    fun findCache(point: ProfileRecord): EventData = point.gcData ?: EventData()

    companion object {
        @JvmField
        val instance = CacheLookup()
    }
}
