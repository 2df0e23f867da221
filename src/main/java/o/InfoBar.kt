package o

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.dradenia.locus.core.R
import com.google.android.material.snackbar.Snackbar

/**
 * Message bar at the bottom of the current screen: a text, an optional icon and an optional
 * action that a tap on the bar's button runs. Without a screen the text is shown as a toast.
 */
class InfoBar private constructor() {

    /** Kind of the message. */
    enum class Style { INFO, WARNING, ERROR, SPECIAL }

    /** How long the bar stays. */
    enum class Duration(val millis: Int) { SHORT(2000), MEDIUM(3500), LONG(10000) }

    /** Builder of one message. */
    open class Builder(val style: Style, val duration: Duration) {

        private var text: CharSequence = ""
        private var icon: Drawable? = null
        private var action: (() -> Unit)? = null

        fun setText(text: CharSequence) {
            this.text = text
        }

        fun setIcon(icon: Drawable?) {
            this.icon = icon
        }

        fun setAction(action: () -> Unit) {
            this.action = action
        }

        /** Show the message on the current screen. */
        fun show() {
            val activity = AppContext.currentActivity()
            if (activity == null) {
                ErrorLogger.show(text, ErrorLogger.Duration.values()[duration.ordinal])
                return
            }
            activity.runOnUiThread {
                val bar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration.millis)
                icon?.let {
                    bar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                        ?.setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
                }
                action?.let { run -> bar.setAction(R.string.ok) { run() } }
                current = bar
                bar.show()
            }
        }
    }

    companion object {

        /** The bar shown now, if any. */
        internal var current: Snackbar? = null

        /** Hide the bar shown now. */
        @JvmStatic
        fun dismiss() {
            current?.dismiss()
            current = null
        }
    }
}
