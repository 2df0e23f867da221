package o

import app.Logger4

/**
 * Debug trace of the app's storage code, written to the app's log.
 */
object DebugLog {

    /** This log (the call form some callers use). */
    @JvmStatic
    fun get(): DebugLog = this

    /** Whether debug messages are written. */
    val isDebug: Boolean
        get() = LogCategory.default.minPriority.priority <= LogLevel.DEBUG.priority

    /** Whether warnings are written. */
    val isWarn: Boolean
        get() = LogCategory.default.minPriority.priority <= LogLevel.WARN.priority

    /** Writes an error [msg] under [tag]. */
    @JvmStatic
    fun e(tag: String, msg: String) {
        Logger4.e(null, tag, msg)
    }

    @JvmStatic
    fun write(msg: String) {
        Logger4.d("DebugLog", msg)
    }

    @JvmStatic
    fun trace(msg: String) {
        Logger4.d("DebugLog", msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        Logger4.d("DebugLog", msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Logger4.w("DebugLog", msg)
    }

    @JvmStatic
    fun error(e: Throwable, msg: String) {
        Logger4.e(e, "DebugLog", msg)
    }

    /** Writes [msg] to the debug log. */
    @JvmStatic
    fun log(msg: String) {
        Logger4.d("DebugLog", msg)
    }

    /** Writes a warning [msg] under [tag]. */
    @JvmStatic
    fun warn(tag: String, msg: String) {
        Logger4.w(tag, msg)
    }

    /** Writes a warning [msg] under [tag] with its cause [e]. */
    @JvmStatic
    fun warn(tag: String, msg: String, e: Throwable) {
        Logger4.w(tag, "$msg: $e")
    }

    /** Writes a debug [msg] under [tag]. */
    @JvmStatic
    fun debug(tag: String, msg: String) {
        Logger4.d(tag, msg)
    }
}
