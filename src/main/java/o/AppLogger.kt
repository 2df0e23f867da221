package o

import app.Logger4

/**
 * Log of the location trackers: whether a level is logged (see [LogCategory.default]) and the
 * messages (through [Logger4]).
 */
class AppLogger private constructor() {

    /** Debug messages are logged. */
    val isDebugEnabled: Boolean
        get() = LogCategory.default.minPriority.priority <= LogLevel.DEBUG.priority

    /** Errors are logged. */
    val isErrorEnabled: Boolean
        get() = LogCategory.default.minPriority.priority <= LogLevel.ERROR.priority

    fun debug(message: String) {
        Logger4.d(message)
    }

    fun error(throwable: Throwable? = null, message: String) {
        Logger4.e(throwable, message)
    }

    companion object {
        @JvmStatic
        val instance = AppLogger()
    }
}
