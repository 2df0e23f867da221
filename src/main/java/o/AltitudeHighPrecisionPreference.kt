/*
 * Builds the altitude high-precision boolean setting, taking its title and description resource
 * ids, plus its key string and default boolean, from app resources.
 */
package o

import com.dradenia.locus.core.R

internal object AltitudeHighPrecisionPreference : () -> AltitudeHighPrecisionSetting {
    override fun invoke(): AltitudeHighPrecisionSetting {
        return AltitudeHighPrecisionSetting(
            R.string.pref_units_altitude_high_precision,
            R.string.pref_units_altitude_high_precision_desc,
            R.string.KEY_B_UNITS_ALTITUDE_HIGH_PRECISION.getString(),
            R.bool.DEFAULT_UNITS_ALTITUDE_HIGH_PRECISION.getBoolean()
        )
    }
}
