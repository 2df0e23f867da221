/*
 * Creates the preference that picks what is shown below the line to the GPS position; its key, its
 * default "2" and its seven options are set in the preference class.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of for [MapLineToGpsBelowListPreference].
 */
private object MapLineToGpsBelowProvider: () -> MapLineToGpsBelowListPreference {

    override fun invoke() = MapLineToGpsBelowListPreference(
            R.string.pref_map_line_to_gps_below,
            R.string.pref_map_line_to_gps_below_desc)
}
