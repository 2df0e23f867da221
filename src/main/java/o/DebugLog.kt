package o

import app.Logger4

/**
 * Debug trace of the app's storage code, written to the app's log.
 */
object DebugLog {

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
}
