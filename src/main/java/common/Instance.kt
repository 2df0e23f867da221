package common

import android.app.Activity
import o.AppContext

/**
 * The running app's shown screen.
 */
object Instance {

    /** The activity the user sees now, null if none. */
    fun getCurrentActivity(): Activity? = AppContext.currentActivity
}
