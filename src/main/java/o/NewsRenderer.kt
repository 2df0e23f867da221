package o

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Writes the release notes into a layout. The notes are the string array release_notes_items,
 * each entry "versionCode|text" (GUESS: the app's own notes source is not in the project).
 */
object NewsRenderer {

    /**
     * Adds to [layout] one text per note of the version codes [from] to [to] (both included),
     * newest first.
     */
    @JvmStatic
    fun render(context: Context, layout: LinearLayout, from: Int, to: Int) {
        val notes = context.resources.getStringArray(R.array.release_notes_items)
            .mapNotNull { entry ->
                val sep = entry.indexOf('|')
                val code = if (sep > 0) entry.substring(0, sep).trim().toIntOrNull() else null
                if (code == null) null else code to entry.substring(sep + 1).trim()
            }
            .filter { it.first in from..to }
            .sortedByDescending { it.first }
        for ((_, text) in notes) {
            val view = TextView(context)
            view.text = HtmlFormatter.fromHtml(text)
            val pad = (8 * context.resources.displayMetrics.density).toInt()
            view.setPadding(pad * 2, pad, pad * 2, pad)
            layout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }
}
