package o

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A running track recording: the locations the location tracker accepts (through
 * [LocationRecorder]) become the points of [track], built by [TrackRecorder]; while paused they
 * are dropped. At its end the track is stored in the tracks database or discarded.
 */
class TrackRecordSession : LocationRecorder.Session {

    /** The recorded track; it has the ID of the recorded track while it is recorded. */
    val track: Track2 = Track2().apply {
        id = RECORDED_TRACK_ID
        // set default name to current date time
        name = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        mode = TrackRecording.current().activityType
    }

    private val recorder = TrackRecorder(track)

    /** `true` while the recording is paused: received locations are dropped. */
    @Volatile
    var isPaused = false
        private set

    init {
        TrackDatabases.DATABASE.getRecorder().setActive(track, true)
        LocationRecorder.instance.start(this)
    }

    override fun addPoint(location: Location2) {
        if (isPaused) return
        synchronized(track) {
            if (recorder.addPoint(Location2(location))) {
                TrackRecLayoutHelper.recordedDistance = track.stats.getDistance().toDouble()
            }
        }
    }

    /** Stop taking locations until [resume]. */
    fun pause() {
        isPaused = true
    }

    /** Take locations again. */
    fun resume() {
        isPaused = false
    }

    /**
     * End the recording: with [save] the track, when it has points, is stored as a new track of
     * the last used folder of recorded tracks.
     *
     * @return the stored track, null when nothing was stored
     */
    fun finish(save: Boolean): TrackRecord? {
        LocationRecorder.instance.stop(this)
        val store = TrackDatabases.DATABASE.getRecorder()
        synchronized(track) {
            store.setActive(track, false)
            if (!save || track.pointsCount() == 0) {
                return null
            }
            track.id = -1L
            track.timeCreated = System.currentTimeMillis()
            track.timeUpdated = track.timeCreated
            store.insert(track, AppSettings.getLong(KEY_LAST_FOLDER, 0L))
            return track
        }
    }

    companion object {

        /** ID of the track while it is recorded. */
        const val RECORDED_TRACK_ID = 999899899L

        /** Key of the folder recorded tracks were last stored in. */
        private const val KEY_LAST_FOLDER = "KEY_L_TRACK_REC_LAST_FOLDER"
    }
}
