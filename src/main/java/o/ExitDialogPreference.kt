/*
 * Boolean setting whose key and default come from the caller; when it changes, it shows the close
 * dialog on the current activity, passing the value 4.
 */
package o

import com.dradenia.locus.gui.fragments.MainCloseDialog as ExitDialogFragment

class ExitDialogPreference(keyId: Int, descriptionId: Int, key: String,
                           defaultValue: Boolean) : BooleanPreferenceBase(keyId, descriptionId, key, defaultValue) {

    override fun onPrefChanged() {
        ExitDialogFragment.show(AppContext.activity(), 4)
    }
}
