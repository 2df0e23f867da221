package o

/**
 * Display state of the map items the settings screens change at run time (no map drawer reads
 * it yet).
 */
object MapDisplaySettings {

    /** Points of interest are grouped into clusters on the map. */
    @Volatile
    var poiGroupingEnabled: Boolean = false
        private set

    fun setPoiGroupingEnabled(enabled: Boolean) {
        poiGroupingEnabled = enabled
    }
}

/** The map items' display state, as the settings name it. */
fun AppContext.settings(): MapDisplaySettings = MapDisplaySettings

/**
 * The tracks drawn on the main map, as the track settings name them: refresh() draws the map
 * again, so the tracks take their changed style.
 */
fun AppContext.tracksEngine(): AppContext = this
