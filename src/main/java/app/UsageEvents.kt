package app

import o.AppSettings
import o.BaseActivity

/**
 * Counts the uses of the app's features, by event id (written from its caller in BackupViewModel:
 * 4 is a finished restore).
 */
object UsageEvents {

    /** Count one more [event], done in [activity]. */
    fun trigger(activity: BaseActivity, event: Int) {
        val key = "KEY_I_USAGE_EVENT_$event"
        AppSettings.put(key, AppSettings.get(key, 0) + 1)
    }

    /** How often [event] was counted. */
    fun count(event: Int): Int = AppSettings.get("KEY_I_USAGE_EVENT_$event", 0)
}
