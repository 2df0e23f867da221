/*
 * Builds the hardware-button action preference for map rotation, bound by default to the R key.
 */
package o

import android.view.KeyEvent
import com.dradenia.locus.core.R

/**
 * Preference related to rotate map direction.
 */
val mapRotateActionPref = {

    HardwareButtonPrefs.action(
            titleRes = R.string.pref_hardware_buttons_action_map_rotate,
            keyRes = "MAP_ROTATE",
            action = ActionValues("MAP_ROTATE").apply {
                addKeyCode(KeyEvent.KEYCODE_R)
            })

}
