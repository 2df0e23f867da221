package o

/** A track made ready for writing to a data file. */
object TrackNames {

    /**
     * [track] as written in [mode] (its line with its navigation points, [Track2.tracks]); its
     * length (statistics) is computed from its points when it has none.
     */
    @JvmStatic
    fun build(track: Track2, mode: TrackOptions.TrackMode): Track2 {
        if (track.stats.getLength() <= 0f) {
            track.stats.setDistance(TrackUtils.computeLength(track, 0, track.locations.size - 1).toFloat())
        }
        return track
    }
}
