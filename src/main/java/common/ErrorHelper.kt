package common

import android.widget.TextView

/**
 * Errors shown at the fields of a form.
 */
object ErrorHelper {

    /** Shows [message] as the error of [view] (null clears it). */
    fun setError(view: TextView, message: CharSequence?) {
        view.error = message
    }
}
