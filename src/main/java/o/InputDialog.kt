package o

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * Dialog asking for a text (a new folder's name): its result goes to the fragment that opened it
 * as an activity result of the builder's request code ([getResult] reads the text).
 */
object InputDialog {

    private const val KEY_RESULT = "inputDialogResult"

    class Builder(val requestCode: Int) {
        internal var titleText: CharSequence = ""
        internal var iconRes = 0
        internal var hintText: CharSequence = ""

        fun setTitle(title: CharSequence) {
            titleText = title
        }

        fun setIcon(iconRes: Int) {
            this.iconRes = iconRes
        }

        fun setHint(hint: CharSequence) {
            hintText = hint
        }
    }

    @Suppress("DEPRECATION")
    fun show(fragment: Fragment, builder: Builder) {
        val input = EditText(fragment.requireContext()).apply { hint = builder.hintText }
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(builder.titleText)
            .setIcon(builder.iconRes)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                fragment.onActivityResult(builder.requestCode, Activity.RESULT_OK,
                    Intent().putExtra(KEY_RESULT, input.text.toString()))
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                fragment.onActivityResult(builder.requestCode, Activity.RESULT_CANCELED, null)
            }
            .show()
    }

    /** The text entered, empty unless the dialog was confirmed. */
    fun getResult(resultCode: Int, data: Intent?): String =
        (if (resultCode == Activity.RESULT_OK) data?.getStringExtra(KEY_RESULT) else null) ?: ""
}
