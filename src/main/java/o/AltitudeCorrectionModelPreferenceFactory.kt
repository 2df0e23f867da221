/*
 * Builds the geoid model setting once, taking both its storage key and its default model from
 * string resources.
 */
package o

import com.dradenia.locus.core.R

val altitudeCorrectionModelPref by lazy {
    AltitudeCorrectionModelPreference(
            R.string.pref_geoid_model,
            R.string.pref_geoid_model_desc,
            ResourceUtils.getString(R.string.KEY_S_ALTITUDE_CORRECTION_MODEL),
            ResourceUtils.getString(R.string.DEFAULT_ALTITUDE_CORRECTION_MODEL)
    )
}
