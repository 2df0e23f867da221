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

    /** The level of the features the user has: paid ones only with a valid purchase. */
    fun getLevel(): Level = Level

    /** Paid features: available with a valid item of the user's store profile. */
    object Level {

        /** True if the user has a valid purchase or subscription. */
        fun isAvailable(): Boolean {
            val items = AppSettings.userProfile?.availableItems ?: return false
            val now = java.util.Date()
            return items.any { it.isAvailable(now) }
        }

        /** The title [titleRes] of a paid feature. */
        fun getTitle(titleRes: Int): CharSequence = ResourceUtils.getString(titleRes)

        /** Runs [onGranted] and answers true if paid [feature] is available, else tells the user. */
        fun checkAccess(feature: String, activity: android.app.Activity, onGranted: () -> Unit): Boolean {
            if (isAvailable()) {
                onGranted()
                return true
            }
            ErrorLogger.showWarning(com.dradenia.locus.core.R.string.feature_needs_subscription)
            return false
        }
    }
}
