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

    /**
     * Makes [view] a link to [url]: its text is the address without its scheme, underlined with
     * [underline]; with [clickable] a tap opens it.
     */
    @JvmStatic
    fun setLink(view: android.widget.TextView, url: String, underline: Boolean, clickable: Boolean) {
        val text = android.text.SpannableString(url.substringAfter(':'))
        text.setSpan(object : android.text.style.URLSpan(url) {
            override fun updateDrawState(ds: android.text.TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = underline
            }
        }, 0, text.length, 0)
        view.text = text
        if (clickable) view.movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }
}
