package o

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Dialog asking for one value (a number, by its input type). The value goes back to the fragment
 * that showed it, in its onActivityResult under the builder's request code; [result] reads it.
 */
class IntervalDialog : DialogFragment() {

    /**
     * What the dialog shows.
     *
     * @param requestCode code the result is delivered under
     */
    class Builder(val requestCode: Int) {
        var icon = 0
            private set
        var title: CharSequence = ""
            private set
        var message: CharSequence = ""
            private set
        var inputType = 0
            private set
        var cancelable = true
            private set

        fun setIcon(icon: Int) = apply { this.icon = icon }
        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setMessage(message: CharSequence) = apply { this.message = message }

        /** Input type of the value (android.text.InputType flags). */
        fun setFlags(inputType: Int) = apply { this.inputType = inputType }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val input = EditText(requireContext()).apply {
            inputType = args.getInt(ARG_INPUT_TYPE)
        }
        isCancelable = args.getBoolean(ARG_CANCELABLE, true)
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getCharSequence(ARG_TITLE))
            .setIcon(args.getInt(ARG_ICON))
            .setMessage(args.getCharSequence(ARG_MESSAGE))
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                deliver(Activity.RESULT_OK, Intent().putExtra(EXTRA_VALUE, input.text.toString()))
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                deliver(Activity.RESULT_CANCELED, null)
            }
            .create()
    }

    @Suppress("DEPRECATION")
    private fun deliver(resultCode: Int, data: Intent?) {
        targetFragment?.onActivityResult(targetRequestCode, resultCode, data)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_ICON = "icon"
        private const val ARG_MESSAGE = "message"
        private const val ARG_INPUT_TYPE = "inputType"
        private const val ARG_CANCELABLE = "cancelable"
        private const val EXTRA_VALUE = "value"

        /** Shows the dialog of [builder] over [fragment], which receives the result. */
        @Suppress("DEPRECATION")
        fun show(fragment: Fragment, builder: Builder) {
            val dialog = IntervalDialog()
            dialog.arguments = Bundle().apply {
                putCharSequence(ARG_TITLE, builder.title)
                putInt(ARG_ICON, builder.icon)
                putCharSequence(ARG_MESSAGE, builder.message)
                putInt(ARG_INPUT_TYPE, builder.inputType)
                putBoolean(ARG_CANCELABLE, builder.cancelable)
            }
            dialog.setTargetFragment(fragment, builder.requestCode)
            dialog.show(fragment.parentFragmentManager, "IntervalDialog")
        }

        /** The value entered, `null` when the dialog was cancelled. */
        fun result(resultCode: Int, data: Intent?): String? =
            if (resultCode == Activity.RESULT_OK) data?.getStringExtra(EXTRA_VALUE) else null
    }
}
