package o

import android.content.Intent
import app.Logger4

/**
 * Logs intents the application receives from other apps (debug level).
 */
object IntentLogger {

    @JvmStatic
    fun log(intent: Intent) {
        val l = LogCategory.default
        if (l.minPriority.priority > LogLevel.DEBUG.priority) {
            return
        }
        val extras = intent.extras
        val keys = extras?.keySet()?.joinToString() ?: ""
        Logger4.d(null, LogFormatter.format(l, null),
                "intent: ${intent.action}, data: ${intent.data}, extras: [$keys]")
    }
}
