/*
 * Offers seven length-unit options stored as "0" to "6" under the length-units key, with the
 * default supplied by the caller rather than fixed. Each label joins a localized system name with
 * a fixed unit suffix, so "3" shows the imperial name followed by "(ft/mi)".
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Preference related to selecting units for measuring length.
 */
class UnitsLengthPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int,
    defaultValue: String) :
        EntriesPreference(titleRes, summaryRes, "KEY_S_UNITS_LENGTH", defaultValue) {

    override fun onSetup() {
        DisplayFormatter.settings.apply {
            // The primary and secondary length-unit settings are both given a changeListener()
            // result, so either one changing feeds a listener of this preference.
            lengthUnits().addListener(changeListener())
            lengthUnitsSecondary().addListener(changeListener())
        }
    }

    override fun entries(): Array<CharSequence> {
        return arrayOf(
            ResourceUtils.get(R.string.pref_units_length_me) + " (m)",
            ResourceUtils.get(R.string.pref_units_length_me) + " (m/km)",
            ResourceUtils.get(R.string.pref_units_length_im) + " (ft)",
            ResourceUtils.get(R.string.pref_units_length_im) + " (ft/mi)",
            ResourceUtils.get(R.string.pref_units_length_im) + " (yd)",
            ResourceUtils.get(R.string.pref_units_length_im) + " (yd/mi)",
            ResourceUtils.get(R.string.pref_units_length_na) + " (m/nmi)")

    }

    override fun entryValues(): Array<CharSequence> {
        return arrayOf("0", "1", "2", "3", "4", "5", "6")
    }
}
