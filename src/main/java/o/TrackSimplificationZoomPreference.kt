/*
 * Defines an editable preference under KEY_I_TRACKS_SIMPLIFICATION_TILL_ZOOM, with its initial
 * value passed in by the caller.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.android.library.core.settings.custom.EditTextPreference

class TrackSimplificationZoomPreference(
        @StringRes title: Int,
        @StringRes summary: Int,
        value: String) :
        EditPreference(
                title,
                summary,
                "KEY_I_TRACKS_SIMPLIFICATION_TILL_ZOOM",
                value
        ) {

    /**
     * Restricts the editor to integer input with bounds 1 and 22.
     */
    override fun configure(preference: EditTextPreference) {
        preference.setInputType(EditTextPreference.InputMode.INTEGER)
        preference.setMinValue(1.0)
        preference.setMaxValue(22.0)
    }
}
