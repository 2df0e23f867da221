package o

/**
 * Session of the main map: the selection of points, lines and areas drawn on it.
 */
class MapSession(private val mapContent: MapContent) {

    /**
     * Selection on the main map, created on first use.
     */
    val selection: MapSelection by lazy { MapSelection(mapContent) }

    companion object {

        /**
         * Session of the main map of the application.
         */
        @JvmStatic
        val main: MapSession by lazy { MapSession(AppContext.mapContent()) }
    }
}

/**
 * Session of the application's main map.
 */
val AppContext.mapSession: MapSession
    get() = MapSession.main
