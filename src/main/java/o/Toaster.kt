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
        LONG(Toast.LENGTH_LONG),
        MEDIUM(Toast.LENGTH_LONG)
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

    /** This object, under the name Java callers use. */
    @JvmField
    val instance: Toaster = this

    // message shown last, for dismiss()
    private var last: Toast? = null

    /** Show the string [textRes] for [duration]. */
    fun show(textRes: Int, duration: Duration) = show(AppContext.get().getString(textRes), duration)

    /** Show the string [textRes] for a short while. */
    fun showDefault(textRes: Int) = show(AppContext.get().getString(textRes), Duration.SHORT)

    /** Hides the message shown last by a [Builder]. */
    fun dismiss() {
        last?.cancel()
        last = null
    }

    /** Background of a message. */
    enum class Background {
        DEFAULT,
        TOP_BG_COLOR
    }

    /** A message with a text and an icon, shown by [show]. */
    class Builder(private val background: Background, private val duration: Duration) {
        private var text: CharSequence = ""
        private var iconRes: Int = 0

        fun setText(text: CharSequence): Builder {
            this.text = text
            return this
        }

        fun setIcon(iconRes: Int): Builder {
            this.iconRes = iconRes
            return this
        }

        fun show() {
            Handler(Looper.getMainLooper()).post {
                val toast = Toast.makeText(AppContext.get(), text, duration.length)
                last = toast
                toast.show()
            }
        }
    }
}
