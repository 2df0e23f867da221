package app

import o.LogCategory
import o.LogLevel

/**
 * What the debug writes log: HTTP requests and responses are written while the default log
 * channel lets verbose messages through.
 */
object DebugSettings {

    /** Requests and responses of HTTP connections are logged. */
    val isVerbose_HTTP: Boolean
        get() = LogCategory.default.minPriority.priority <= LogLevel.VERBOSE.priority
}
