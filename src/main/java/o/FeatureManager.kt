package o

/**
 * Starts and stops the app's background features as the user turns them on or off in the
 * settings (periodic updates for add-ons ...). A feature runs once, however often it is enabled.
 */
object FeatureManager {

    /**
     * A feature that works in the background while it is enabled.
     */
    interface Feature {

        /** The feature was enabled: it starts its work. */
        fun onStart()

        /** The feature was disabled: it stops its work. */
        fun onStop()
    }

    // features enabled now
    private val enabled = LinkedHashSet<Feature>()

    /**
     * Enables [feature]: it starts, unless it already runs.
     */
    fun enable(feature: Feature) {
        val added = synchronized(enabled) { enabled.add(feature) }
        if (added) {
            feature.onStart()
        }
    }

    /**
     * Disables [feature]: it stops, if it ran.
     */
    fun disable(feature: Feature) {
        val removed = synchronized(enabled) { enabled.remove(feature) }
        if (removed) {
            feature.onStop()
        }
    }

    /**
     * `true` while [feature] is enabled.
     */
    fun isEnabled(feature: Feature): Boolean = synchronized(enabled) { enabled.contains(feature) }
}
