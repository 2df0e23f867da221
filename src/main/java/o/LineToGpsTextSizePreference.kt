/*
 * Keeps the line-to-GPS text size as a string, defaulting to "14.0", marks its edit field in
 * pixels, and resets the dashed path overlay after each change.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * Settings preference responsible for drawing text size from/to user position.
 */
class LineToGpsTextSizePreference(titleId: Int, summaryId: Int):
        EditTextPreferenceBase(titleId, summaryId,
                key = "KEY_S_LINE_TO_GPS_TEXT_SIZE", defaultValue = "14.0") {

    override fun configure(preference: EditTextPreference) {
        preference.setUnit(EditTextPreference.UnitType.PIXELS)
    }

    override fun onChanged() {
        DashedPathOverlay.reset()
    }
}
