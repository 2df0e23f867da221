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
}
