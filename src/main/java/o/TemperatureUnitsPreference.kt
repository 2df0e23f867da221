/*
 * Chooses Celsius or Fahrenheit, stored as "0" or "1" under the temperature-units key, with "0"
 * (Celsius) as the default.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Preference related to selecting units for measuring temperature.
 */
class TemperatureUnitsPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int) :
        EntriesPreference(titleRes, summaryRes, "KEY_S_UNITS_TEMPERATURE", "0") {

    /**
     * Unlike the energy units, which use registerListener, the temperature setting receives
     * changeListener() through observe.
     */
    override fun onSetup() {
        DisplayFormatter.settings.temperatureUnits().observe(changeListener())
    }

    override fun entries(): Array<CharSequence> {
        return arrayOf(
            ResourceUtils.get(R.string.pref_units_temperature_celsius),
            ResourceUtils.get(R.string.pref_units_temperature_fahrenheit))
    }

    override fun entryValues(): Array<CharSequence> {
        return arrayOf("0", "1")
    }
}
