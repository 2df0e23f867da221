package o

/**
 * Task that receives location updates.
 */
interface BackgroundTask {

    /**
     * By default a task is foreground, inactive and low priority. Implementers override only what
     * differs.
     */
    val mode: Mode
        get() = Mode.FOREGROUND

    fun onLocationChanged(l: ITrackPoint2)

    fun onSatellites(satellitesSeen: Int, satellites: List<Satellite>) {}

    fun isActive() : Boolean = false

    fun getPriority(): Priority = Priority.LOW

    enum class Mode {
        FOREGROUND,
        BACKGROUND,
        BACKGROUND_FORCE
    }

    enum class Priority {
        LOW,
        MEDIUM,
        HIGH
    }
}
