package o

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Short messages to the user (toasts), shown on the main thread from any thread.
 */
object Toaster {

    /** How long a message stays on the screen. */
    enum class Duration(val length: Int) {
        SHORT(Toast.LENGTH_SHORT),
        LONG(Toast.LENGTH_LONG)
    }

    /** Show [text] for [duration]. */
    fun show(text: CharSequence, duration: Duration) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppContext.get(), text, duration.length).show()
        }
    }

    /** Show [text] for a short while. */
    fun show(text: CharSequence) = show(text, Duration.SHORT)

    /** Show the text of [resId] for a short while. */
    fun show(resId: Int) = show(AppContext.get().getString(resId))
}
