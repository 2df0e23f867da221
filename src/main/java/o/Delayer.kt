package o

import android.os.Handler
import android.os.Looper

/**
 * Runs actions on the main thread after a delay.
 */
class Delayer private constructor() {

    private val handler = Handler(Looper.getMainLooper())

    /** Runs [action] after [delayMs] milliseconds. */
    fun postDelayed(delayMs: Long, action: () -> Unit) {
        handler.postDelayed({ action() }, delayMs)
    }

    companion object {
        @JvmField
        val instance = Delayer()

        /** Runs [action] on the main thread after [delayMs] milliseconds. */
        fun after(delayMs: Long, action: () -> Unit) = instance.postDelayed(delayMs, action)
    }
}
