package o

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Builds one row of text added to a layout: a primary or a secondary (smaller, dimmer) text.
 */
class TextRowBuilder private constructor(private val view: TextView) {

    /** Show [text] as the row's primary text. */
    fun setTextPrim(text: CharSequence) {
        view.text = text
        view.alpha = 1.0f
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    /** Show [text] as the row's secondary text. */
    fun setTextSec(text: CharSequence) {
        view.text = text
        view.alpha = 0.7f
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    companion object {

        /** Adds a text row to [parent]; [build] sets its text. */
        @JvmStatic
        fun addTo(parent: ViewGroup, build: (TextRowBuilder) -> Unit): TextView {
            val ctx = parent.context
            val pad = (16 * ctx.resources.displayMetrics.density).toInt()
            val view = TextView(ctx).apply {
                setPadding(pad, pad / 2, pad, pad / 2)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            build(TextRowBuilder(view))
            parent.addView(view)
            return view
        }
    }
}
