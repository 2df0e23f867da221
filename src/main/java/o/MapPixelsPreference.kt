package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class MapPixelsPreference(
    i1: Int, i2: Int, key: String, defaultValue: String
) : EditPreference(
    i1, i2, key, defaultValue
) {

    /**
     * Only the pixel input type is set here, and no min or max bounds are configured.
     */
    override fun configure(pref: EditTextPreference) {
        pref.inputType = EditTextPreference.InputType.PIXELS
    }
}
