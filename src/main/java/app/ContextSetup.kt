package app

import android.app.Activity
import o.ActivityBase
import o.AppContext

/**
 * Sets up the application's context for a newly created activity.
 */
class ContextSetup {

    companion object {
        /** Shared instance. */
        @JvmStatic
        val instance = ContextSetup()
    }

    /**
     * Make a created activity of the application the current one of [AppContext].
     */
    fun setUp(activity: Activity) {
        if (activity is ActivityBase) {
            AppContext.currentActivity = activity
        }
    }
}
