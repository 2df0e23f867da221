package o

/**
 * Default style of tracks.
 */
object TrackDefaults {

    /** A new style with the default line style of tracks (the settings' track line style). */
    fun get(): TrackStyle {
        return TrackStyle().apply {
            lineStyle = PrefsRegistry.trackDefaultLineStyle.currentValue()
        }
    }
}
