package app

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import o.AppSettings
import o.TrackRecord
import o.TrackActivity
import o.TrackDatabases

/**
 * Stores the tracks that [TrackRecordingService] records and gives the actions of its
 * notification: requests to the service itself (stop, pause, resume).
 */
object TrackSaver {

    /** Key of the folder recorded tracks were last stored in (as the recording stores them). */
    private const val KEY_LAST_FOLDER = "KEY_L_TRACK_REC_LAST_FOLDER"

    /** Ends the recording [status] and stores its track. */
    fun stopAction(context: Context, status: RecordingStatus): PendingIntent =
        serviceAction(context, 1, Intent(context, TrackRecordingService::class.java)
            .putExtra("EXTRA_FINISH", true)
            .putExtra("name", status.name)
            .putExtra("activity_type", status.activityType()))

    /** Pauses the recording. */
    fun pauseAction(context: Context): PendingIntent =
        serviceAction(context, 2, Intent(context, TrackRecordingService::class.java)
            .putExtra("EXTRA_PAUSE", true))

    /** Resumes the paused recording. */
    fun resumeAction(context: Context): PendingIntent =
        serviceAction(context, 3, Intent(context, TrackRecordingService::class.java)
            .putExtra("EXTRA_PAUSE", false))

    private fun serviceAction(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getService(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /**
     * Stores [track] as a new track in the folder recorded tracks were last stored in; when
     * [destroy] (the recording ends with it) it is no longer the recorded one.
     *
     * @return `true` when the track was stored
     */
    fun save(context: Context, track: TrackRecord, extra: String?, destroy: Boolean, autoSave: Boolean): Boolean {
        Logger4.d("save($track, $extra, $destroy, $autoSave)")
        val store = TrackDatabases.DATABASE.getRecorder()
        if (destroy) {
            store.setActive(track, false)
        }
        track.id = -1L
        track.timeUpdated = track.timeCreated
        return store.insert(track, AppSettings.getLong(KEY_LAST_FOLDER, 0L)) > 0L
    }

    /** Opens the stored track [trackId] on its screen. */
    fun openTrack(activity: Activity, trackId: Long) {
        TrackActivity.show(activity, TrackDatabases.DATABASE.getRecorder().find(trackId, true), null, -1L)
    }
}
