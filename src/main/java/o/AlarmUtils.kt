package o

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build

/**
 * Scheduling of alarms.
 */
object AlarmUtils {

    /**
     * Schedule [intent] to be sent at [triggerAtMillis] (wall clock time), also when the device
     * idles. Where exact alarms are not allowed, the alarm is set inexact.
     */
    @JvmStatic
    fun schedule(manager: AlarmManager, triggerAtMillis: Long, intent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !manager.canScheduleExactAlarms()) {
            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent)
        } else {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent)
        }
    }
}
