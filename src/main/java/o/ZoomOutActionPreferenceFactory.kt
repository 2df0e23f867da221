/*
 * Builds the hardware-button action preference for zooming out, bound by default to the minus and
 * volume-down keys.
 */
package o

import android.view.KeyEvent
import com.dradenia.locus.core.R

/**
 * Preference related to decrease map zoom.
 */
val zoomOutActionPref = {

    HardwareButtonPrefs.action(
            titleRes = R.string.pref_hardware_buttons_action_map_zoom_out,
            keyRes = "MAP_ZOOM_OUT",
            action = ActionValues("ZOOM_OUT").apply {
                addKeyCode(KeyEvent.KEYCODE_MINUS)
                // Unlike zoom in, no modifier is added here.
                addKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN)
            })

}
