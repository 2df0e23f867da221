package o

import app.Logger4

/**
 * Debug trace of the app's storage code, written to the app's log.
 */
object DebugLog {

    @JvmStatic
    fun write(msg: String) {
        Logger4.d("DebugLog", msg)
    }
}
