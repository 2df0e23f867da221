package o

/**
 * Puts computed parts together into a track.
 */
object RouteMerger {

    /**
     * Fills [target] with copies of [points] as its line, [entries] as its point entries and [breaks] (point indices where the line breaks;
     * null for an unbroken line).
     */
    @JvmStatic
    fun merge(target: Track2, entries: List<Track>, points: List<Location2>, breaks: List<Int>?) {
        points.mapTo(target.locations) { TrackPoint(it) }
        target.tracks.addAll(entries)
        if (breaks != null) {
            target.breaks.addAll(breaks)
        }
    }
}
