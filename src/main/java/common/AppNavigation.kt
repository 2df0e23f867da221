package common

import o.AnalyticsTracker

/**
 * Moves of the user between the app's screens.
 */
object AppNavigation {

    /** A screen or action was opened from a list of the data manager: a usage event. */
    fun onScreenOpened() {
        AnalyticsTracker.log("screen_opened_data_manager")
    }
}
