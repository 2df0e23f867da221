package common

import o.LogCategory
import o.LogLevel

/**
 * Whether the core fragments and dialogs write their debug log: they do when the default log
 * category admits DEBUG messages.
 */
class LogConfig private constructor() {

    /** The log category the core classes write to. */
    fun get(): LogCategory = LogCategory.default

    fun isEnabled(): Boolean = get().minPriority.priority <= LogLevel.DEBUG.priority

    companion object {
        @JvmField
        val instance = LogConfig()
    }
}
