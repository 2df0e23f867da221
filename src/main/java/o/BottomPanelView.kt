package o

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

/**
 * The row of buttons at the bottom of a dialog, each by its dialog role
 * (DialogInterface.BUTTON_POSITIVE, ...); the positive button stands last.
 */
class BottomPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    /** Shows the button of role [which] with [text]; [listener] is called on a click. */
    fun setButton(which: Int, text: CharSequence, listener: (View) -> Boolean) {
        val button = findViewWithTag<Button>(which) ?: Button(context).also {
            it.tag = which
            addView(it, if (which == DialogInterface.BUTTON_POSITIVE) childCount else 0,
                LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        button.text = text
        button.setOnClickListener { listener(it) }
    }
}
