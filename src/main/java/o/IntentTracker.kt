package o

import android.content.Intent
import app.Logger4

/**
 * Notes an intent received from another app in the log: its action, data and extras' keys.
 */
object IntentTracker {

    val instance: IntentTracker
        get() = this

    fun track(intent: Intent?) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "intent received: ${intent?.action}, data: ${intent?.dataString}, " +
                            "extras: ${intent?.extras?.keySet()}")
        }
    }
}
