package common

import app.Analytics

/**
 * Moves of the user between the app's screens.
 */
object AppNavigation {

    /** A screen or action was opened from a list of the data manager: a usage event. */
    fun onScreenOpened() {
        Analytics.logEvent("screen_opened_data_manager")
    }
}
