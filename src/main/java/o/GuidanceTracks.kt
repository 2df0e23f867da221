package o

/**
 * Tracks of the running guidance, in the order the guidance follows them.
 */
object GuidanceTracks {

    // tracks of the running guidance
    private fun tracks(): List<Track2> = AppContext.guidance.guide()?.tracks ?: emptyList()

    // position of the track among the guidance tracks, -1 if not there
    private fun indexOf(list: List<Track2>, track: Track2): Int =
        list.indexOfFirst { it === track || (track.id >= 0 && it.id == track.id) }

    /**
     * Guidance track before [track], `null` if it is the first or not a guidance track.
     */
    fun prevTrack(track: Track2): Track2? {
        val list = tracks()
        val index = indexOf(list, track)
        return if (index > 0) list[index - 1] else null
    }

    /**
     * Guidance track after [track], `null` if it is the last or not a guidance track.
     */
    fun nextTrack(track: Track2): Track2? {
        val list = tracks()
        val index = indexOf(list, track)
        return if (index >= 0 && index < list.size - 1) list[index + 1] else null
    }

    /**
     * `true` when [track] is one of several guidance tracks, so one can move between them.
     */
    fun isTrackEnabled(track: Track2?): Boolean {
        if (track == null) {
            return false
        }
        val list = tracks()
        return list.size > 1 && indexOf(list, track) >= 0
    }
}
