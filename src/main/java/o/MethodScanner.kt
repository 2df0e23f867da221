package o

import app.Logger4

/** The app's log under the name its callers use: [PartMap] writes their messages to [Logger4]. */
object MethodScanner {
    object PartMap {
        /** Writes [msg] to the app's log as a warning (a case the caller does not handle). */
        @JvmStatic
        fun read(msg: String) {
            Logger4.w("MethodScanner", "%s", msg)
        }
    }
}
