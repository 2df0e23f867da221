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

    /** Clears the hint: no text, no button, and the view hidden. */
    fun clear() {
        textView.text = ""
        button.visibility = GONE
        visibility = GONE
    }

    /** Shows the button with text [textRes]; a tap calls [action]. */
    fun setButton(textRes: Int, action: () -> Unit) {
        button.setText(textRes)
        button.visibility = VISIBLE
        button.setOnClickListener { action() }
    }

    /** A hint shown once (by its request id) in a popup at a view of a screen. */
    class Tooltip {

        class Builder(private val activity: android.app.Activity, private val anchor: android.view.View) {
            private var requestId = ""
            private var text: CharSequence = ""
            private var subText: CharSequence? = null
            private var icon = 0

            fun setRequestId(id: String) = apply { requestId = id }
            fun setText(text: CharSequence) = apply { this.text = text }
            fun setSubText(text: CharSequence?) = apply { subText = text }
            fun setIcon(iconRes: Int) = apply { icon = iconRes }

            /** Shows the hint, unless the hint of the same request id was shown before. */
            fun show() {
                val key = "KEY_B_TOOLTIP_SHOWN_$requestId"
                if (requestId.isNotEmpty() && AppSettings.get(key, false)) {
                    return
                }
                val view = TextView(activity)
                view.text = if (subText.isNullOrEmpty()) text else "$text\n$subText"
                view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                val popup = android.widget.PopupWindow(view,
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true)
                popup.isOutsideTouchable = true
                popup.showAsDropDown(anchor)
                if (requestId.isNotEmpty()) {
                    AppSettings.set(key, true)
                }
            }
        }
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
