/*
 * Builds the hardware-button action preference for zooming in, bound by default to the plus and
 * volume-up keys.
 */
package o

import android.view.KeyEvent
import com.dradenia.locus.core.R

/**
 * Preference related to increase map zoom.
 */
val zoomInActionPref = {

    HardwareButtonPrefs.action(
            titleRes = R.string.pref_hardware_buttons_action_map_zoom_in,
            keyRes = "MAP_ZOOM_IN",
            action = ActionValues("ZOOM_IN").apply {
                addKeyCode(KeyEvent.KEYCODE_PLUS)
                addKeyCode(KeyEvent.KEYCODE_VOLUME_UP)
                // Equals goes through addModifier, not addKeyCode like the two keys above.
                addModifier(KeyEvent.KEYCODE_EQUALS)
            })

}
