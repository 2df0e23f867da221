package o

import android.content.Context
import android.content.Intent
import androidx.work.impl.background.systemalarm.SystemAlarmService

/**
 * The intent that asks the work library's alarm service to reschedule all work (after a reboot or
 * a change of the time), where a receiver can't hand the work on itself (before Android 6).
 */
object RescheduleIntentFactory {

    /** The reschedule intent for the alarm service, action ACTION_RESCHEDULE. */
    @JvmStatic
    fun create(context: Context): Intent =
        Intent(context, SystemAlarmService::class.java).setAction("ACTION_RESCHEDULE")
}
