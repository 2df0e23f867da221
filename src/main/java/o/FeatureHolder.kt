package o

import android.app.Activity

/**
 * Features of the app that other parts open.
 */
object FeatureHolder {

    private val trackFeature = TrackFeature()

    /** Tracks: opens a stored track. */
    @JvmStatic
    fun getTrackFeature(): TrackFeature = trackFeature

    /** Tracks feature. */
    class TrackFeature {

        /** Open the track screen of stored track [trackId]; nothing when there is none. */
        fun openTrack(activity: Activity, trackId: Long) {
            val track = TrackUtils.getTrack(trackId) ?: return
            TrackItemActions.getInstance().showDetail(activity, track)
        }
    }
}
