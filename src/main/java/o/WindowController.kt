package o

import android.view.Window
import android.view.WindowManager

/**
 * Applies the "keep screen on" setting (KEY_B_ALWAYS_SCREEN_ON, with the choice "always" in
 * KEY_I_ALWAYS_SCREEN_ON_CHOOSE) to windows of the application, such as those of its dialogs.
 */
class WindowController {

    /**
     * `true` if the screen is kept on always.
     */
    fun isKeepScreenOn(): Boolean {
        return AppSettings.getValue("KEY_B_ALWAYS_SCREEN_ON", false)
                && AppSettings.getValue("KEY_I_ALWAYS_SCREEN_ON_CHOOSE", 0) == 0
    }

    /**
     * Set or clear the flag that keeps the screen on in [window].
     */
    fun applyTo(window: Window?) {
        if (window == null) {
            return
        }
        if (isKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
