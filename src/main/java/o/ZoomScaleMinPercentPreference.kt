/*
 * Percent edit-text preference for the minimum zoom scale, defaulting to "0.5", that re-applies a
 * related flag whenever its value changes.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class ZoomScaleMinPercentPreference(
    i1: Int, i2: Int
) : EditPreference(
    i1, i2, "KEY_I__MAP_ZOOM_SCALE_MIN_PERCENT_3", "0.5"
) {

    override fun configure(pref: EditTextPreference) {
        pref.inputType = EditTextPreference.InputMode.PERCENT
        pref.minValue = 0.1
        pref.maxValue = 1.0
        pref.stepValue = 0.25
    }

    /**
     * Writing the opposite value and then the original leaves the flag at its read value, while
     * its setter runs twice.
     */
    override fun onChanged() {
        // flip and restore the current value
        val valueExisting = AppContext.settings.prefs.isZoomScaleMinPercent
        AppContext.settings.prefs.isZoomScaleMinPercent = !valueExisting
        AppContext.settings.prefs.isZoomScaleMinPercent = valueExisting
    }
}
