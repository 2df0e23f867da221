package app

import o.ActivityBase

/**
 * Keeps the activity of the application that was most recently created, started or resumed.
 */
object ActivityTracker {

    // current activity
    @Volatile
    private var current: ActivityBase? = null

    /**
     * Set the current activity, `null` when none is current anymore.
     */
    @JvmStatic
    fun track(activity: ActivityBase?) {
        current = activity
    }

    /**
     * Current activity, `null` if none.
     */
    @JvmStatic
    fun getCurrent(): ActivityBase? = current
}
