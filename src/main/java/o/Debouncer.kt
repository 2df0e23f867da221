package o

import android.os.Handler
import android.os.Looper

/**
 * Runs [action] once for a burst of posts: each [post] waits [delayMs] on the main thread and
 * replaces a post still waiting, so only the last value of the burst is handled.
 */
class Debouncer<T>(private val delayMs: Long, private val action: (T) -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    /** Same as [post]. */
    fun trigger(value: T) = post(value)

    fun post(value: T) {
        pending?.let { handler.removeCallbacks(it) }
        val task = Runnable {
            pending = null
            action(value)
        }
        pending = task
        handler.postDelayed(task, delayMs)
    }
}
