/*
 * Creates the preference that picks what is shown above the line to the GPS position; its key, its
 * default "1" and its seven options are set in the preference class.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of for [MapLineToGpsAboveListPreference].
 */
private object MapLineToGpsAboveProvider: () -> MapLineToGpsAboveListPreference {

    override fun invoke() = MapLineToGpsAboveListPreference(
            R.string.pref_map_line_to_gps_above,
            R.string.pref_map_line_to_gps_above_desc)
}
