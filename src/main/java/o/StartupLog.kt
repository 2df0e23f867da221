package o

import app.Logger4

/** Messages of the app's start: which part finished its set-up. */
object StartupLog {

    object Marker {

        /** Logs [message] (debug) under the start-up tag. */
        fun log(message: String) {
            Logger4.d("StartupLog", message)
        }
    }
}
