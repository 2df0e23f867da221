package o

import java.util.concurrent.atomic.AtomicLong

/**
 * IDs of tracks that live only in memory, such as the segments of the map selection, so that
 * each can be told apart and found by its ID.
 */
object TrackIdHelper {

    // next ID to give; starts at the time of the start, above the IDs of stored tracks
    private val nextId = AtomicLong(System.currentTimeMillis())

    /**
     * Gives [track] an ID of its own when it has none (an ID of 0 or less).
     */
    fun fixId(track: TrackRecord) {
        if (track.id <= 0) {
            track.id = nextId.incrementAndGet()
        }
    }
}
