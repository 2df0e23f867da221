package common

import android.content.Context
import android.widget.TextView

/** Creates text views of one kind. */
enum class TextFactory {
    /** Title text: larger, primary text appearance. */
    TITLE;

    fun create(context: Context): TextView = TextView(context).apply {
        setTextAppearance(android.R.style.TextAppearance_Medium)
    }
}
