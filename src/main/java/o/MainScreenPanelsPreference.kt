/*
 * Builds the boolean setting for showing main-screen panels at start, stored under a fixed key and
 * true by default.
 */
package o

import com.dradenia.locus.core.R

internal object MainScreenPanelsPreference : () -> BooleanSetting {
    override fun invoke(): BooleanSetting = BooleanSetting(
        R.string.pref_main_screen_panels_visible_at_start,
        R.string.pref_main_screen_panels_visible_at_start_desc,
        "KEY_B_MAIN_SCREEN_PANELS_VISIBLE_AT_START",
        default = true
    )
}
