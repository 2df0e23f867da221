package common

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dradenia.locus.core.R

/**
 * Asks before unsaved changes of a screen are dropped.
 */
object UnsavedChangesHelper {

    /** Asks whether to discard the changes; [onDiscard] runs if the user confirms. */
    fun show(activity: Activity, onDiscard: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.unsaved_changes_discard_question)
            .setPositiveButton(R.string.discard) { _, _ -> onDiscard() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
