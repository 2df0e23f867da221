/*
 * Schedules exact wake-up alarms and starts services, deferring each start by 250 ms through
 * Delayer. canStart is therefore checked when the delayed task runs, not when start is called. A
 * refused foreground start logs a warning with a stack trace and starts nothing.
 */
package o

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.Logger4

object ServiceStarter {

    fun setExact(manager: AlarmManager, time: Long, intent: PendingIntent) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; when AppFlags.idleAlarms
        // is set, the while-idle variant is used so the alarm also fires in idle mode.
        if (AppFlags.idleAlarms) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent)
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, time, intent)
        }
    }

    fun start(context: Context, intent: Intent, foreground: Boolean) {
        Delayer.instance.postDelayed(250L) {
            // Only foreground requests are checked; background requests always proceed.
            if (foreground && !canStart()) {
                val e: Throwable = Exception()
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        e,
                        LogFormatter.format(logger, null),
                        "startService($context, $intent, $foreground), unable to start service when the app is in background"
                    )
                }
            } else {
                // A foreground request falls back to startService when AppFlags.foregroundService
                // is unset.
                if (AppFlags.foregroundService && foreground) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            }
        }
    }

    /** Whether a service may be started at this moment. */
    fun canStart(): Boolean {
        // Starting is allowed when background is unrestricted, while the app is in the foreground,
        // or while the screen is off.
        return if (!AppFlags.restrictedBackground) {
            true
        } else if (AppState.isForeground.get()) {
            true
        } else DeviceScreenController.screenState().isScreenOff()
    }
}
