package o

/** Options of a track's export. */
object TrackOptions {

    /** What of a track is written: the line with its navigation points. */
    enum class TrackMode { TRACK_WITH_NAVIGATION }
}
