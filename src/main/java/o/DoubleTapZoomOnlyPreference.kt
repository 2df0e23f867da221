/*
 * Builds the double-tap zoom-only boolean setting under a fixed key, off by default, with title
 * and description resources.
 */
package o

import com.dradenia.locus.core.R

internal object DoubleTapZoomOnlyPreference : () -> BooleanSetting {
    override fun invoke(): BooleanSetting {
        return BooleanSetting(
            R.string.pref_map_double_tab_zoom_only,
            R.string.pref_map_double_tab_zoom_only_desc,
            "KEY_B_MAP_DOUBLE_TAP_ZOOM_ONLY",
            false
        )
    }
}
