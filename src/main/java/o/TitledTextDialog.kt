package o

import android.app.Activity
import android.app.AlertDialog

/**
 * A dialog that shows a text under a title, closed by its OK button.
 */
object TitledTextDialog {

    /** Shows [text] under [title] in a message dialog over [activity]. */
    @JvmStatic
    fun show(activity: Activity, title: CharSequence, text: CharSequence) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
