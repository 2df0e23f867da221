/*
 * Creates the preference that picks what the line-above slot shows; its key, its default "1" and
 * its seven options are set in the preference class.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider of for [MapItemsLineAboveListPreference].
 */
private object MapItemsLineAboveProvider: () -> MapItemsLineAboveListPreference {

    override fun invoke() = MapItemsLineAboveListPreference(
            R.string.pref_map_items_line_above,
            R.string.pref_map_items_line_above_desc)
}
