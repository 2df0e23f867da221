package o

import android.app.Activity
import android.content.Intent
import app.Logger4

/**
 * Screens started for a result by a request code: a module that answers a request registers the
 * intent that starts its screen ([register]); [launch] starts it for the asking screen.
 */
object RequestLauncher {

    private val requests = HashMap<Int, (Activity) -> Intent>()

    /** The screen of [intent] answers the request [code]. */
    @JvmStatic
    fun register(code: Int, intent: (Activity) -> Intent) {
        synchronized(requests) { requests[code] = intent }
    }

    /** Starts the screen that answers [code] for [activity]; false when none answers it. */
    @JvmStatic
    fun launch(activity: Activity, code: Int): Boolean {
        val factory = synchronized(requests) { requests[code] }
        if (factory == null) {
            Logger4.w("launch($activity, $code), no screen answers the request")
            return false
        }
        ResultTracker.onStart()
        activity.startActivityForResult(factory(activity), code)
        return true
    }
}
