package o

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.Logger4

/**
 * Messages for the user and the log. A message that starts with "T:" is shown to the user as a
 * toast (without the prefix); every message goes to the log.
 */
object MessageLog {

    private const val TAG = "MessageLog"

    // prefix of messages shown to the user
    private const val PREFIX_TOAST = "T:"

    /**
     * How long a message stays on screen.
     */
    enum class Duration {
        SHORT,
        LONG
    }

    /**
     * Logs [msg], and shows it briefly when it is meant for the user.
     */
    @JvmStatic
    fun log(msg: String) {
        show(msg, Duration.SHORT)
    }

    /**
     * Logs [msg], and shows it for [duration] when it is meant for the user.
     */
    fun show(msg: String, duration: Duration) {
        Logger4.i(TAG, msg)
        if (!msg.startsWith(PREFIX_TOAST) || !AppContext.isReady()) {
            return
        }
        val text = msg.substring(PREFIX_TOAST.length)
        val length = if (duration == Duration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppContext.context, text, length).show()
        }
    }
}
