package o

import android.app.Activity
import android.content.Intent

/**
 * Events the app posts over its event bus (org.greenrobot.eventbus).
 */
object EventBusEvents {

    /**
     * Base of the app's bus events.
     */
    open class Event

    /**
     * Result of an activity that was started for a result, handed over the bus to the screen that
     * waits for it.
     */
    class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?) : Event() {

        /**
         * Runs [action] with the returned data, only when the activity finished with RESULT_OK and
         * returned data.
         */
        fun handle(action: (Intent) -> Unit) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                action(data)
            }
        }

        override fun toString(): String {
            return "ActivityResultEvent(requestCode=$requestCode, resultCode=$resultCode, data=$data)"
        }
    }
}
