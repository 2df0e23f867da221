package o

import android.view.KeyEvent
import com.dradenia.locus.core.R

/**
 * Preference related to main display change (screen on/off).
 */
val displayActionPref = {

    HardwareButtonPrefs.action(
            titleRes = R.string.pref_hardware_buttons_action_display,
            keyRes = "DISPLAY",
            action = ActionValues("DISPLAY_ON_OFF").apply {
                // By default only the D key triggers DISPLAY_ON_OFF; no modifier is added.
                addKeyCode(KeyEvent.KEYCODE_D)
            })

}
