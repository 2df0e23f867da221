package o

import android.app.Activity
import android.content.Intent
import app.Logger4

/**
 * Starts activities for the app's screens.
 */
object ActivityLauncher {

    /**
     * Starts [intent] from [activity]. With [catchErrors] a failure to start (no app, missing
     * permission) is logged instead of thrown.
     */
    fun startActivity(activity: Activity, intent: Intent, catchErrors: Boolean = false) {
        if (!catchErrors) {
            activity.startActivity(intent)
            return
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            val l = LogCategory.default
            if (l.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(l, null), "startActivity($activity, $intent)")
            }
        }
    }
}
