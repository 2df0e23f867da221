package app

import o.TrackRecordProfile
import o.TrackRecording

/**
 * Reads ahead what [TrackRecordingService] records with: the recording profile in use.
 */
object Prefetcher {

    /** The recording profile read by the last [prefetch]. */
    @Volatile
    var profile: TrackRecordProfile? = null
        private set

    /** Reads the recording profile that recordings use now. */
    fun prefetch() {
        profile = TrackRecording.current()
    }
}
