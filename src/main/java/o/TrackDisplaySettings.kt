package o

/**
 * State of the settings that change how tracks are shown on the map (the distance markers and
 * the like). A switch of these settings marks them as changed, so the drawing of tracks reads
 * them again before it draws the next time.
 */
object TrackDisplaySettings {

    @Volatile
    private var changed = false

    /** Marks the settings as changed (true) or as read again (false). */
    fun setChanged(changed: Boolean) {
        this.changed = changed
    }

    /** True while a change of the settings has not been read yet. */
    fun isChanged(): Boolean = changed
}

/** The display settings of tracks on the map. */
fun AppContext.trackDisplaySettings(): TrackDisplaySettings = TrackDisplaySettings
