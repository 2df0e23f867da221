package o

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

/**
 * Root of the application's activities: screen mode of the window and handling of the back press.
 */
abstract class CustomActivity : AppCompatActivity(), DialogHost {

    /**
     * Where a back press came from.
     */
    enum class BackPressType {
        /** Hardware or gesture back. */
        BACK_BUTTON,
        /** Navigation icon of the toolbar. */
        TOOLBAR
    }

    /**
     * Mode of the screen for this activity.
     */
    open fun getScreenMode(): Screen.Mode = Screen.Mode.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Screen.apply(this, getScreenMode())
    }

    /**
     * Handle back press.
     * @return `true` if the press was consumed, otherwise default handling follows
     */
    open fun handleBackPress(type: BackPressType): Boolean = false

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!handleBackPress(BackPressType.BACK_BUTTON)) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    /**
     * Show a dialog fragment, when the activity is still able to hold it.
     */
    open fun showDialogFragment(dialog: DialogFragment, tag: String) {
        if (isFinishing || supportFragmentManager.isStateSaved) {
            return
        }
        dialog.show(supportFragmentManager, tag)
    }
}
