/*
 * List setting with a caller-supplied key and summary that offers no symbol, dot or icon. The
 * stored values are the PreferencesBackup ICON_NONE, ICON_DOT and ICON_ICON constants as strings,
 * so entries and entryValues must keep the same order.
 */
package o

import com.dradenia.locus.core.R

class SymbolPreference(keyId: Int,
                       descriptionId: Int,
                       key: String,
                       summary: String) : ListPreferenceBase(keyId, descriptionId, key, summary) {

    override fun entries() = arrayOf<CharSequence?>(ResourceUtils.getString(R.string.no_symbol),
            ResourceUtils.getString(R.string.dot),
            ResourceUtils.getString(R.string.icon))

    override fun entryValues() = arrayOf<CharSequence?>(PreferencesBackup.ICON_NONE.toString(),
            PreferencesBackup.ICON_DOT.toString(),
            PreferencesBackup.ICON_ICON.toString())
}
