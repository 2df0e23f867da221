/*
 * Edit-text preference whose configure hook sets pixel input; title, summary, key and default pass
 * straight to EditPreference.
 */
package o

import com.dradenia.android.library.core.settings.custom.EditTextPreference

class MapPixelsPreference(
    title: Int, summary: Int, key: String, defValue: String
) : EditPreference(
    title, summary, key, defValue
) {

    override fun configure(pref: EditTextPreference) {
        pref.inputType = EditTextPreference.InputMode.PIXELS
    }
}
