package o

import androidx.fragment.app.DialogFragment

/**
 * Activity that hosts the app's fragments and dialogs (the main screen among them).
 */
abstract class HostActivity : BaseActivity() {

    /**
     * Shows [dialog] under [tag], when the activity is still able to hold it.
     */
    fun showDialog(dialog: DialogFragment, tag: String) {
        showDialogFragment(dialog, tag)
    }
}
