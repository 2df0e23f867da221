package o

import android.app.Activity
import android.content.Intent

/**
 * The main map screen of the app.
 */
object MapScreen {

    /**
     * Brings the main map screen to the front from [activity]; nothing happens when there is no
     * main screen or [activity] is the main screen itself.
     */
    @JvmStatic
    fun show(activity: Activity?) {
        activity ?: return
        val main = ActivityProvider.getMainActivity() ?: return
        if (main === activity) {
            return
        }
        val intent = Intent(activity, main.javaClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }
}
