/*
 * Chooses kilograms or pounds, stored as "0" or "1" under the weight-units key, with "0" as the
 * default.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Preference related to selecting units for measuring mass.
 */
class WeightUnitsPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int) :
        EntriesPreference(titleRes, summaryRes, "KEY_S_UNITS_WEIGHT", "0") {

    /**
     * Hands changeListener() to the weight-units setting through observe, the same call
     * TemperatureUnitsPreference uses.
     */
    override fun onSetup() {
        DisplayFormatter.settings.weightUnits().observe(changeListener())
    }

    override fun entries(): Array<CharSequence> {
        return arrayOf(
            ResourceUtils.get(R.string.pref_units_weight_kilogram),
            ResourceUtils.get(R.string.pref_units_weight_pound))
    }

    override fun entryValues(): Array<CharSequence> {
        return arrayOf("0", "1")
    }
}
