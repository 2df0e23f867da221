/*
 * Offers four image formats for online tiles and stores each choice as the ordinal of the matching
 * TileMerger.ImageFormat constant, written as a string.
 */
package o

import o.TileMerger.ImageFormat as TileFormat

/**
 * Preference for the image format of online map tiles.
 */
class OnlineTileFormatPreference(
        titleId: Int,
        summaryId: Int,
        defaultValue: String):
        ListPreferenceBase(titleId, summaryId,
                key = "KEY_L_MAP_ONLINE_TILE_FORMAT", defaultValue = defaultValue) {

    /**
     * These labels pair with entryValues by index, so the two arrays must keep the same order.
     */
    override fun entries(): Array<CharSequence> = arrayOf("Original", "PNG", "JPEG", "WEB-P")

    /**
     * Stored values follow enum declaration order: if ORIGINAL is declared first, it is saved as
     * "0", and reordering the enum changes the meaning of saved values.
     */
    override fun entryValues(): Array<CharSequence> = arrayOf(
            TileFormat.ORIGINAL.ordinal.toString(),
            TileFormat.PNG.ordinal.toString(),
            TileFormat.JPEG.ordinal.toString(),
            TileFormat.WEB_P.ordinal.toString())
}
