package o

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.gis.R
import common.CustomDialog

/**
 * Simple dialog asking user to rate the app.
 */
class RateUsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create view
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.rate_us_dialog, null)
        // The clicked view passed to each handler is not used.
        view.findViewById<ImageButton>(R.id.image_button_close).setOnClickListener {
            onCloseClicked(it)
        }

        // set main listener
        view.findViewById<Button>(R.id.button_rate_us_positive).setOnClickListener {
            onPositiveClicked(it)
        }
        view.findViewById<Button>(R.id.button_rate_us_negative).setOnClickListener {
            onNegativeClicked(it)
        }

        // build dialog
        val dialog = CustomDialog.Builder(requireActivity(), true)
        dialog.setView(view, true)
        // The builder's result is cast, so anything other than a Dialog fails here with
        // ClassCastException.
        return dialog.create() as Dialog
    }

    private fun onCloseClicked(view: View?) {
        dismiss()
    }

    private fun onPositiveClicked(view: View?) {
        // Both answer buttons make this same call and differ only in the link they open; the
        // dialog closes afterwards either way.
        IntentHelper.openUrl(
                requireContext(),
                UriKeys.rateUsPos
                        .getValue())

        // close dialog
        dismiss()
    }

    private fun onNegativeClicked(view: View?) {
        // Same call as the positive button except for the link, so both answers are
        // reported before the dialog closes.
        IntentHelper.openUrl(
                requireContext(),
                UriKeys.rateUsNeg
                        .getValue())

        // close dialog
        dismiss()
    }
}
