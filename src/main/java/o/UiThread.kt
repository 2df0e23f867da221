package o

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the main (UI) thread.
 */
object UiThread {

    private val handler = Handler(Looper.getMainLooper())

    /** Runs [block] later on the main thread. */
    @JvmStatic
    fun post(block: () -> Unit) {
        handler.post(block)
    }

    /** Runs [block] now when called on the main thread, else posts it there. */
    fun run(block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else handler.post(block)
    }
}
