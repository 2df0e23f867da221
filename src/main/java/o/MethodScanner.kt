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

        /** Same as [logDebug]. */
        @JvmStatic
        fun log(msg: String) = logDebug(msg)

        /** Writes [msg] to the app's log as a debug message. */
        @JvmStatic
        fun logDebug(msg: String) = Logger4.d("MethodScanner", "%s", msg)

        /** Writes [msg] and the cause [e] to the app's log as a warning. */
        @JvmStatic
        fun logWarning(e: Throwable, msg: String) = Logger4.w(e, "MethodScanner", "%s", msg)

        /** Writes [msg] and the cause [e] to the app's log as an error. */
        @JvmStatic
        fun logError(e: Throwable, msg: String) = Logger4.e(e, "MethodScanner", "%s", msg)

        /** Writes [msg] to the app's log as an error. */
        @JvmStatic
        fun logError(msg: String) = Logger4.e(null, "MethodScanner", "%s", msg)

        /** Same as [logError]. */
        @JvmStatic
        fun logException(e: Throwable, msg: String) = logError(e, msg)
    }
}
