package o

import android.view.Window

/**
 * Common look of the app's views and dialog windows.
 */
object ViewStyler {

    /**
     * Gives a dialog's [window] the app's medium dialog width; a `null` window is left as is.
     */
    @JvmStatic
    fun style(window: Window?) {
        if (window != null) {
            ViewHelper.setDialogWidthMedium(window)
        }
    }
}
