/*
 * Integer edit-text preference for the zoom level up to which points are simplified, stored under
 * a fixed key.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class SimplificationTillZoomPreference(
    title: Int, summary: Int, defaultValue: String
) : EditPreference(
    title, summary, "KEY_I_POINTS_SIMPLIFICATION_TILL_ZOOM", defaultValue
) {

    /**
     * Limits entry to whole numbers from 1 through 22.
     */
    override fun configure(pref: EditTextPreference) {
        pref.inputType = EditTextPreference.InputMode.INTEGER
        pref.minValue = 1.0
        pref.maxValue = 22.0
    }
}
