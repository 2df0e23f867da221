package o

import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Content of a [ContentDialogFragment]: the title row, the [view] of its layout, a status line
 * ([statusView]) and its buttons ([buttons]).
 */
class DialogContent(private val builder: ContentDialogFragment.DialogBuilder, val view: View) {

    private val context = builder.context
    private val status = StatusView(TextView(context).apply { visibility = View.GONE })
    private val buttonRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.END
    }
    private val buttons = Buttons()
    private var dialog: Dialog? = null

    val root: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            if (builder.titleIcon != 0) addView(ImageView(context).apply { setImageResource(builder.titleIcon) })
            addView(TextView(context).apply { text = builder.title })
        })
        addView(view)
        addView(status.view)
        addView(buttonRow)
    }

    fun <T : View> findViewById(@IdRes id: Int): T = view.findViewById(id)

    /** The status line of the content. */
    fun statusView(): StatusView? = status

    /** The buttons of the content. */
    fun buttons(): Buttons? = buttons

    /** The dialog showing this content. */
    fun createDialog(): Dialog {
        val d = Dialog(context)
        d.setContentView(root)
        d.setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
        dialog = d
        return d
    }

    /**
     * Line of the content that tells the state of its work: a message, success or failure.
     */
    class StatusView(val view: TextView) {

        fun showMessage(message: MessageText) {
            view.text = message.get(view.context)
            view.visibility = View.VISIBLE
        }

        /** Shows that the work ended well. */
        fun show() = showMessage(MessageText.FromRes(R.string.process_successful))

        /** Shows that the work failed. */
        fun showFailure() = showMessage(MessageText.FromRes(R.string.process_unsuccessful))

        fun hide() {
            view.visibility = View.GONE
        }
    }

    /**
     * Buttons of the content, by DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    inner class Buttons {

        private val byWhich = HashMap<Int, Button>()

        /** Sets button [which] with [text]; a click runs [action]. */
        fun setButton(which: Int, @StringRes text: Int, action: () -> Boolean) {
            byWhich.remove(which)?.let { buttonRow.removeView(it) }
            val button = Button(context).apply {
                setText(text)
                setOnClickListener { action() }
            }
            byWhich[which] = button
            // negative first, positive last
            val order = listOf(DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)
            buttonRow.removeAllViews()
            for (w in order) byWhich[w]?.let { buttonRow.addView(it) }
        }

        fun getButton(which: Int): Button? = byWhich[which]

        /** Removes all buttons. */
        fun dismissAll() {
            byWhich.clear()
            buttonRow.removeAllViews()
        }
    }
}
