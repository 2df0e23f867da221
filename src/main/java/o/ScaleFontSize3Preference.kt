/*
 * Holds the map scale font size as text under KEY_F_MAP_SCALE_FONT_SIZE3, with a default supplied
 * by the caller and a pixel unit on its edit field.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

/**
 * Settings preference for font size of the map scale.
 */
class ScaleFontSize3Preference(
        titleId: Int,
        summaryId: Int,
        defaultValue: String):
        EditTextPreferenceBase(titleId, summaryId,
                key = "KEY_F_MAP_SCALE_FONT_SIZE3", defaultValue = defaultValue) {

    override fun configure(preference: EditTextPreference) {
        preference.setUnit(EditTextPreference.UnitType.PIXELS)
    }
}
