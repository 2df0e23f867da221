package common

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R

/**
 * Dialog asking for a text (a name); OK hands it to the confirm listener.
 */
class TextInputDialog : DialogFragment() {

    fun interface OnConfirmListener {
        fun onConfirm(text: String)
    }

    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.name)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
