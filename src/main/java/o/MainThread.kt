package o

import android.os.Handler
import android.os.Looper

/**
 * The application's main (UI) thread.
 */
object MainThread {

    /**
     * Poster of actions to the main thread.
     */
    @JvmField
    val POSTER = Poster(Handler(Looper.getMainLooper()))

    /** Id of the main thread. */
    fun id(): Long = Looper.getMainLooper().thread.id

    /**
     * Posts actions to the thread of its [handler].
     */
    class Poster(private val handler: Handler) {

        /**
         * Run [action] on the thread, after what is already queued there.
         */
        fun post(action: () -> Unit) {
            handler.post(action)
        }
    }
}
