/*
 * Builds the scroll-to-zoom boolean setting with hardware-buttons title and description resources,
 * stored under a fixed key and off by default.
 */
package o

import com.dradenia.locus.core.R

internal object ScrollToZoomPreference : () -> BooleanSetting {
    override fun invoke(): BooleanSetting = BooleanSetting(
        R.string.pref_hardware_buttons_scroll_to_zoom,
        R.string.pref_hardware_buttons_scroll_to_zoom_desc,
        "KEY_B_HARDWARE_BUTTONS_SCROLL_TO_ZOOM",
        false
    )
}
