/*
 * List setting KEY_S_UNITS_SPEED whose values "0" to "3" stand for km/h, miles/h, nautical miles/h
 * and knots; the caller's summary is passed as the base's fourth argument.
 */
package o

import com.dradenia.locus.core.R

class SpeedUnitsPreference(keyId: Int, descriptionId: Int, summary: String)
    : ListPreferenceBase(keyId, descriptionId, "KEY_S_UNITS_SPEED", summary) {

    override fun entries() = arrayOf<CharSequence?>("km/h",
            ResourceUtils.getString(R.string.miles) + "/h",
            ResourceUtils.getString(R.string.nautical_mile) + "/h",
            ResourceUtils.getString(R.string.knots))

    override fun entryValues() = arrayOf<CharSequence?>("0", "1", "2", "3")

    /**
     * The stored index goes straight to the display units, so entryValues order must match the
     * speed index those units expect; PrefsRegistry then updates the unit derived from speed.
     */
    override fun onPrefChanged() {
        // switch units
        DisplayFormatter.instance.getUnits().setSpeed(valueAsInt())

        // notify about change
        PrefsRegistry.updateSpeedDerivedUnit()
    }
}
