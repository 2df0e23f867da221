package o

import android.app.AlertDialog
import android.content.Context

/** Dialog that tells the user something; the OK button closes it. */
class InfoDialog(private val context: Context?, private val type: Type) {

    enum class Type {
        INFO
    }

    private var message: CharSequence? = null

    fun setMessage(message: CharSequence?): InfoDialog {
        this.message = message
        return this
    }

    /** Shows the dialog; without a context (no activity on screen) nothing is shown. */
    fun show(): AlertDialog? {
        val ctx = context ?: return null
        return AlertDialog.Builder(ctx)
            .setTitle(com.dradenia.locus.core.R.string.info)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
