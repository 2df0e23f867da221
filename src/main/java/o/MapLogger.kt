package o

import app.Logger4

/** Log of the map files' problems: warnings of the default category. */
object MapLogger {

    fun log(message: String) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), message)
        }
    }
}
