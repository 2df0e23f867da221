package o

import android.view.ViewGroup

/**
 * Rows of details (an icon, a caption and a value) added to a container.
 */
object InfoRows {

    /**
     * Adds a row with [icon], [caption] and [text] to [container]; [onClick] runs when it's tapped.
     */
    fun create(container: ViewGroup, icon: Int, caption: CharSequence, text: CharSequence,
               onClick: (() -> Unit)? = null): ListItemView {
        val row = ListItemView(container.context)
        row.setIcon(icon)
        row.setTextPrim(caption)
        row.setTextSec(text)
        if (onClick != null) {
            row.setOnClickListener { onClick() }
        }
        container.addView(row)
        return row
    }
}
