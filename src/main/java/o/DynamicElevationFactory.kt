/*
 * Each call builds a new DynamicElevationPreference with the dynamic altitude title and
 * description strings.
 */
package o

import com.dradenia.locus.core.R

internal val dynamicElevationFactory: () -> DynamicElevationPreference =
    { DynamicElevationPreference(R.string.pref_dynamic_altitude, R.string.pref_dynamic_altitude_desc) }
