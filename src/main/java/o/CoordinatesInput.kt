package o

import android.content.Context
import android.view.View
import android.widget.EditText

/**
 * A panel of coordinate input fields: [read] builds its view, [write] gives each of its text
 * fields a focus listener.
 */
abstract class CoordinatesInput {

    /**
     * Provides the view with the coordinate input fields.
     *
     * @param c current activity context
     * @return view to display
     */
    abstract fun read(c: Context): View

    /** A new listener that selects the text of a field when it gains focus, so a typed value replaces it. */
    fun write(): View.OnFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus && v is EditText) {
            v.selectAll()
        }
    }
}
