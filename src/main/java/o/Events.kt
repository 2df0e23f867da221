package o

import android.content.Intent

/**
 * Events posted on the event bus.
 */
object Events {

    /** Result ([intent]) of the point screen started with [requestCode]. */
    class WaypointEvent(val requestCode: Int, val intent: Intent) {

        private var consumed = false

        /** Gives the result to [handler], only to the first one that asks. */
        fun consume(handler: (Intent) -> Unit) {
            if (consumed) return
            consumed = true
            handler(intent)
        }

        override fun toString(): String = "WaypointEvent($requestCode, $intent)"
    }

    /** The folder [folder] of points was changed. */
    class FolderEvent(private val folder: app.Group) {
        fun folder(): app.Group = folder
    }
}
