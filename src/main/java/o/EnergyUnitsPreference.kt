/*
 * Lets the user choose between joules and calories for energy, stored as "0" or "1" under the
 * energy-units key, with "0" (joules) as the default.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Preference related to selecting units for measuring energy.
 */
class EnergyUnitsPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int) :
        EntriesPreference(titleRes, summaryRes, "KEY_S_UNITS_ENERGY", "0") {

    /**
     * Hands the base class's changeListener() to the energy-units setting through
     * registerListener.
     */
    override fun onSetup() {
        DisplayFormatter.settings.energyUnits().registerListener(changeListener())
    }

    override fun entries(): Array<CharSequence> {
        return arrayOf(
            ResourceUtils.get(R.string.pref_units_energy_joule),
            ResourceUtils.get(R.string.pref_units_energy_calories))
    }

    override fun entryValues(): Array<CharSequence> {
        return arrayOf("0", "1")
    }
}
