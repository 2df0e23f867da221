package o

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Alarms that wake the device to run a broadcast.
 */
object AlarmScheduler {

    /** This scheduler, for callers that reach it as an instance. */
    val instance: AlarmScheduler
        get() = this

    /** Send [intent] at [timeMillis] (wall clock), also while the device idles. */
    @JvmStatic
    fun set(alarmManager: AlarmManager, timeMillis: Long, intent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMillis, intent)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, intent)
        }
    }

    /** Same as [set]. */
    fun schedule(alarmManager: AlarmManager, timeMillis: Long, intent: PendingIntent) =
        set(alarmManager, timeMillis, intent)
}

/**
 * Broadcast intents for alarms.
 */
object AlarmIntents {

    /** A pending broadcast of [intent] (sent to this app only). */
    @JvmStatic
    fun create(intent: Intent, context: Context): PendingIntent {
        intent.setPackage(context.packageName)
        return PendingIntent.getBroadcast(context, intent.action.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}

/** This intent as a pending broadcast (see [AlarmIntents.create]). */
fun Intent.pendingIntent(context: Context): PendingIntent = AlarmIntents.create(this, context)
