package app

import android.widget.CompoundButton

/** Small helpers for text views and check boxes. */
object TextViewHelper {

    /** Sets the checked state of [view]; its change listener runs as for a tap. */
    @JvmStatic
    fun setChecked(view: CompoundButton, checked: Boolean) {
        view.isChecked = checked
    }

    /**
     * Sets [text] to [view] in the text appearance [style] (0 keeps the view's own); with [html]
     * the text is read as HTML.
     */
    @JvmStatic
    fun setText(view: android.widget.TextView, text: CharSequence, style: Int, html: Boolean) {
        if (style != 0) {
            androidx.core.widget.TextViewCompat.setTextAppearance(view, style)
        }
        view.text = if (html) o.HtmlFormatter.format(text.toString()) else text
    }
}
