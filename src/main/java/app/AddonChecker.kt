package app

import android.app.Activity
import com.dradenia.locus.core.R
import o.IntentHelper

/**
 * Class responsible for checking that a required add-on
 * is installed.
 */
object AddonChecker {

    /**
     * On success, onSuccess runs before true is returned. Otherwise false comes back while the
     * dialog is still open, so the user's choice arrives only through the callback.
     */
    fun show(activity: Activity, nAuthority: String, vc: Int, callback: Callback): Boolean {
        // check if add-on is installed
        return if (IntentHelper.isPackageInstalled(activity, nAuthority, vc)) {
            callback.onSuccess()
            true
        } else {
            showMissing(activity, nAuthority, callback)
            false
        }
    }

    /**
     * Show information dialog about missing add-on.
     * @param activity valid activity
     */
    private fun showMissing(
        activity: Activity,
        nAuthority: String,
        callback: Callback
    ) {
        DialogBuilder(activity, DialogBuilder.DialogType.QUESTION)
            .setTitle(activity.getString(R.string.library_X_missing, "Locus - add-on"))
            .setPositiveButton(DialogBuilder.OnClickListener { _, _, _ ->
                callback.onDismiss()
                IntentHelper.openMarket(activity, nAuthority)
                true
            })
            .setNegativeButton(DialogBuilder.OnClickListener { _, _, _ ->
                callback.onCancel()
                true
            })
            .show()
    }

    // INTERFACE

    /**
     * Listener for result of the check.
     */
    interface Callback {

        /**
         * Called when the add-on is installed.
         */
        fun onSuccess()

        /**
         * Called when install is chosen in missing dialog.
         */
        fun onDismiss()

        /**
         * Called when the missing dialog is declined.
         */
        fun onCancel()
    }
}
