package o

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

/**
 * A row of text buttons at the bottom of a screen (the feature screen's Save and Cancel).
 * Buttons are kept by their id: [setButton] with an id that is there already replaces its text
 * and action.
 */
class ButtonsPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val buttons = LinkedHashMap<Int, Button>()

    /** Run after a button whose action answered true (a screen closes by it). */
    var closeAfter: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    /** Sets the button [id] with [text]; a click runs [action]. */
    fun setButton(id: Int, text: CharSequence, action: () -> Boolean) {
        val button = buttons.getOrPut(id) {
            Button(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        }
        button.text = text
        button.setOnClickListener { action() }
    }

    /** Sets the button [id] with the text [textRes]; a click runs [action], then [closeAfter] if it answered true. */
    fun setButton(id: Int, @androidx.annotation.StringRes textRes: Int, action: () -> Boolean) {
        setButton(id, context.getText(textRes)) {
            val close = action()
            if (close) closeAfter?.invoke()
            close
        }
    }
}
