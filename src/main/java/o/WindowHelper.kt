package o

import android.view.Window
import android.view.WindowManager

/**
 * Set-up of the windows of dialogs and sheets.
 */
object WindowHelper {

    /** Set up [window] of a dialog: its content is resized while the keyboard is shown. */
    @JvmStatic
    fun setup(window: Window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
