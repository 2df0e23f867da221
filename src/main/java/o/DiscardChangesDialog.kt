package o

import android.app.Activity
import com.dradenia.locus.core.gis.R
import common.CustomDialog

/**
 * Asks whether the changes of a screen are to be discarded.
 */
object DiscardChangesDialog {

    /** Shows the question over [activity]; [onDiscard] runs when the user confirms. */
    fun show(activity: Activity, onDiscard: () -> Unit) {
        CustomDialog.Builder(activity, true)
                .setMessage(R.string.discard_changes)
                .setPositiveButton(android.R.string.ok) { _, _, _ ->
                    onDiscard()
                    true
                }
                .setNegativeButton(android.R.string.cancel, CustomDialog.CLOSE)
                .show()
    }
}
