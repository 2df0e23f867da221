package o

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.dradenia.locus.core.gis.R

/**
 * Simple dialog asking user to rate the app.
 */
class RateUsDialog : remove() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create view
        val view = LayoutInflater.from(addContentView()).inflate(R.layout.rate_us_dialog, null)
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
        val dialog = FeatureFlagHolderBoundaryInterface.write(addContentView(), true)
        dialog.write(view, true)
        // The builder's result is cast, so anything other than a Dialog fails here with
        // ClassCastException.
        return dialog.read() as Dialog
    }

    private fun onCloseClicked(view: View?) {
        G_()
    }

    private fun onPositiveClicked(view: View?) {
        // Both answer buttons make this same call and differ only in the third argument; the
        // dialog closes afterwards either way.
        readElements.RemoteActionCompatParcelizer.IconCompatParcelizer(
                readElements.RemoteActionCompatParcelizer_3,
                `R$dimen`(),
                `Intent$ShortcutIconResource`.`MediaBrowserCompat$CustomActionResultReceiver`.MediaMetadataCompat()
                        .RemoteActionCompatParcelizer(),
                null,
                false,
                12,
                null)

        // close dialog
        G_()
    }

    private fun onNegativeClicked(view: View?) {
        // Same call as the positive button except for the third argument, so both answers are
        // reported before the dialog closes.
        readElements.RemoteActionCompatParcelizer.IconCompatParcelizer(
                readElements.RemoteActionCompatParcelizer_3,
                `R$dimen`(),
                `Intent$ShortcutIconResource`.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$SearchResultReceiver`()
                        .RemoteActionCompatParcelizer(),
                null,
                false,
                12,
                null)

        // close dialog
        G_()
    }
}
