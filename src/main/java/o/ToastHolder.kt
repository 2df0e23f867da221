package o

import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * View holder of a list row that can show a short message inside its row
 * ([AndroidComponentsImpl.showMessage]).
 */
interface ToastHolder {

    /** View of the row that shows the message. */
    val messageView: MessageView

    /**
     * Text of a row's message, hidden until [show] and again once its time is over.
     */
    class MessageView(context: Context) : TextView(context) {

        private val hide = Runnable { visibility = View.GONE }

        init {
            visibility = View.GONE
        }

        /** Shows [text] for [durationMs] milliseconds. */
        fun show(text: CharSequence, durationMs: Long) {
            removeCallbacks(hide)
            setText(text)
            visibility = View.VISIBLE
            postDelayed(hide, durationMs)
        }
    }
}
