package o

import android.app.NotificationManager
import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

/**
 * State of the app's notification channels, set by [NotificationHelper.createChannels].
 */
object NotificationSetup {

    /** The channels of the app exist. */
    @Volatile
    var channelsCreated: Boolean = false
        private set

    /** All channels were created by [manager]. */
    @Suppress("UNUSED_PARAMETER")
    fun setChannelsCreated(manager: NotificationManager) {
        channelsCreated = true
    }
}

/** State of the app's notification channels. */
@Suppress("UnusedReceiverParameter")
fun Context.notificationSetup(): NotificationSetup = NotificationSetup

/**
 * IDs of notifications shown without a fixed ID, each one new.
 */
object NotificationIds {

    private val last = AtomicInteger(10000)

    fun next(): Int = last.incrementAndGet()
}
