/*
 * Creates a new boolean preference for the map-centering key on each call, defaulting to true and
 * using an empty summary string resource.
 */
package o

import app.BooleanPreference
import com.dradenia.locus.core.R

/**
 * Provide instance of the preference.
 */
internal object CenterMapFactory : () -> BooleanPreference {
    override fun invoke(): BooleanPreference {
        return BooleanPreference(
            key = "KEY_B_MAP_CENTERING",
            title = R.string.center_map,
            summary = R.string._empty,
            defValue = true)
    }
}
