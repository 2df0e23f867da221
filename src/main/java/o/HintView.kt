package o

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Coloured hint over a screen's content: a text and one button.
 */
class HintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val textView = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        addView(textView)
        addView(button)
        button.visibility = GONE
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    /** Shows the button with text [textRes]; a tap calls [action]. */
    fun setButton(textRes: Int, action: () -> Unit) {
        button.setText(textRes)
        button.visibility = VISIBLE
        button.setOnClickListener { action() }
    }
}

/**
 * Hints of screens.
 */
object HintViewHelper {

    /** Hides [hint] (GONE). */
    @JvmStatic
    fun hide(hint: HintView?) {
        hint?.visibility = android.view.View.GONE
    }
}
