/*
 * Creates the online tile format preference, with the ORIGINAL format's ordinal, as a string, as
 * its default value.
 */
package o

import com.dradenia.locus.core.R
import o.TileMerger.ImageFormat as TileFormat

/**
 * Provider of for [OnlineTileFormatPreference].
 */
private object OnlineTileFormatProvider: () -> OnlineTileFormatPreference {

    override fun invoke() = OnlineTileFormatPreference(
            R.string.pref_map_online_tile_format,
            R.string.pref_map_online_tile_format_desc,
            TileFormat.ORIGINAL.ordinal.toString())
}
