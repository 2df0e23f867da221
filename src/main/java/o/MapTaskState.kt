package o

/**
 * The main map as tasks from other apps and hardware keys drive it: moves and zooms of the
 * camera, centering on the current location, redraw after new data.
 */
object MapTaskState {

    private val map: MapContent
        get() = AppContext.mapContent()

    /** Runs [task] (an animation of the camera) on the map. */
    fun run(task: AbstractTask): Boolean = map.runTask(task)

    /** Moves and zooms of the map. */
    fun mapController(): Measurement = map.measurement

    /** Centering of the map on the current location. */
    val centering: Centering = Centering

    /** New data came in: the map is drawn again. */
    fun onNewIntent() {
        map.redraw()
    }

    object Centering {

        /** True while the map follows the current location. */
        fun isEnabled(): Boolean = !map.isCenterDetached()

        /** Start or stop following the current location; a rotating map keeps rotating. */
        fun setEnabled(enabled: Boolean) {
            val m = map
            val rotate = m.locationMode == MapContent.LocationMode.ROTATE
                    || m.locationMode == MapContent.LocationMode.CENTER_ROTATE
                    || m.locationMode == MapContent.LocationMode.CENTERING_ROTATE
            m.locationMode = when {
                enabled && rotate -> MapContent.LocationMode.CENTER_ROTATE
                enabled -> MapContent.LocationMode.CENTER
                rotate -> MapContent.LocationMode.ROTATE
                else -> MapContent.LocationMode.FREE
            }
            val location = m.location
            if (enabled && location != null) {
                m.setCenter(location)
            }
        }
    }
}
