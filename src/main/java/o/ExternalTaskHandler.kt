package o

import android.content.Context
import android.content.Intent
import app.Logger4

/**
 * Handles the broadcasts and tasks from other apps that the app's own handler ([NodeWriter])
 * does not know: none of them is handled, each is logged.
 */
object ExternalTaskHandler {

    /** @return `true` if [intent] was handled */
    fun handle(context: Context, intent: Intent): Boolean = false

    fun handleTask(context: Context, task: String, params: ValueMap) {
        val l = LogCategory.default
        if (l.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(l, null), "handleTask(), unknown task `$task`, params `$params`")
        }
    }
}
