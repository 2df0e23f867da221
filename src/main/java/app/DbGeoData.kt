/*
 * Singleton front for the points and tracks databases. It hands out their instances, reports
 * whether each holds data, and reloads or destroys both. refresh reloads only databases that
 * report data, and lastRefresh, shared across calls, throttles it.
 */
package app

object DbGeoData {
    private var lastRefresh: Long = 0

    fun pointsDb(): PointsDatabase = PointsDatabase.get()

    fun tracksDb(): TracksDatabase = TracksDatabase.get()

    fun instanceFor(type: Int): GeoDatabase<*> = when (type) {
        1 -> pointsDb()
        2 -> tracksDb()
        else -> throw IllegalArgumentException("Invalid type: $type")
    }

    fun hasData(type: GeoDataType): Boolean = when (type) {
        GeoDataType.POINT -> PointsDatabase.hasPoints()
        GeoDataType.TRACK -> TracksDatabase.hasData()
    }

    fun refresh(force: Boolean = false) {
        // Unless forced, a call within 1000 ms of the last reload does nothing: calls at t=0 and
        // t=500 reload once.
        if (force || (System.currentTimeMillis() - lastRefresh >= 1_000)) {
            lastRefresh = System.currentTimeMillis()
            if (hasData(GeoDataType.POINT)) {
                PointsDatabase.get().load()
            }
            if (hasData(GeoDataType.TRACK)) {
                TracksDatabase.get().load()
            }
        }
    }

    fun clear() {
        PointsDatabase.destroy()
        TracksDatabase.destroy()
    }

    override fun toString(): String =
        "DbGeoData [dbPoints: ${hasData(GeoDataType.POINT)}, " +
                "dbTracks: ${hasData(GeoDataType.TRACK)}, ]"
}
