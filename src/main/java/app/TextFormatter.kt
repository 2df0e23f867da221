package app

import android.content.Context
import android.view.View
import android.widget.TextView

/** Views of formatted texts. */
object TextFormatter {

    /**
     * A view of [text] (read as HTML with [html]): [title] on its own line above it when given,
     * [prefix] put before the text.
     */
    fun createView(context: Context, text: CharSequence, title: CharSequence?, prefix: String, html: Boolean): View {
        val body = prefix + text
        val view = TextView(context)
        view.text = if (html) o.HtmlFormatter.format(body) else body
        if (title != null) view.text = android.text.TextUtils.concat(title, "\n", view.text)
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        view.setPadding(pad, pad, pad, pad)
        return view
    }
}
