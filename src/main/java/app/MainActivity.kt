package app

import android.app.Activity
import android.content.Intent

/**
 * Start of the application's main activity. The application names the class of its main
 * activity in [activityClass] on start.
 */
object MainActivity {

    /**
     * Class of the main activity, set by the application.
     */
    @JvmStatic
    var activityClass: Class<out Activity>? = null

    /**
     * Start the main activity from given activity.
     */
    @JvmStatic
    fun start(activity: Activity) {
        val cls = activityClass
                ?: throw IllegalStateException("main activity class not set by the application")
        activity.startActivity(Intent(activity, cls))
    }
}
