package o

/** The style a track is drawn with. */
object StyleLookup {

    /** Style of [track]; an empty style (no line) when it has none. */
    @JvmStatic
    fun forTrack(track: Track2): GeoDataStyle = track.style ?: GeoDataStyle()
}
