package o

import android.app.Activity
import android.content.Intent

/**
 * Screen that shows the downloads of maps.
 */
object MapDownloadScreen {

    /**
     * Activity of the screen, set by the map manager.
     */
    @JvmStatic
    var activityClass: Class<out Activity>? = null

    /**
     * Open the screen from [activity], if the map manager set one.
     */
    @JvmStatic
    fun open(activity: Activity) {
        val cls = activityClass ?: return
        activity.startActivity(Intent(activity, cls))
    }
}
