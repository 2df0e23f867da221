package o

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the main (UI) thread.
 */
object UiHandler {

    /**
     * Handler of the main thread.
     */
    @JvmStatic
    val instance: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Run [action] on the main thread, after the work already queued there.
     */
    @JvmStatic
    fun post(action: () -> Unit): Boolean = instance.post(action)

    /**
     * Run [action] on the main thread after [delayMs] ms.
     */
    @JvmStatic
    fun postDelayed(delayMs: Long, action: () -> Unit): Boolean = instance.postDelayed(action, delayMs)

    /**
     * Run [action] now when called on the main thread, otherwise post it there.
     */
    @JvmStatic
    fun runOnUi(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            instance.post(action)
        }
    }
}
