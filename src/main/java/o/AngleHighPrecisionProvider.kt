/*
 * Creates a new angle high-precision preference on each call, reading both its storage key and its
 * boolean default from resources rather than literals.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of [AngleHighPrecisionPreference].
 */
internal object AngleHighPrecisionProvider: () -> AngleHighPrecisionPreference {

    /**
     * Each call returns a fresh instance, and nothing is cached.
     */
    override fun invoke() = AngleHighPrecisionPreference(
            R.string.pref_units_angle_high_precision,
            R.string.pref_units_angle_high_precision_desc,
            ResourceReader.getString(R.string.KEY_B_UNITS_ANGLE_HIGH_PRECISION),
            ResourceReader.getBoolean(R.bool.DEFAULT_UNITS_ANGLE_HIGH_PRECISION))
}
