package o

import android.app.Activity
import android.view.HapticFeedbackConstants
import android.view.SoundEffectConstants

/**
 * Feedback of a screen to the user's clicks on its controls: a sound and a haptic pulse.
 *
 * @param activity screen whose window gives the feedback
 */
class ClickFeedback(private val activity: Activity) {

    /**
     * Feedback of a click; [source] tells which control was clicked.
     */
    fun click(@Suppress("UNUSED_PARAMETER") source: Int) {
        val view = activity.window?.decorView ?: return
        view.playSoundEffect(SoundEffectConstants.CLICK)
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * Feedback of a long click; [source] tells which control was clicked.
     */
    fun longClick(@Suppress("UNUSED_PARAMETER") source: Int) {
        val view = activity.window?.decorView ?: return
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
}
