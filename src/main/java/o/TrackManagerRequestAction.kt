/*
 * Callback that syncTrack hands to TrackSync; invoked with a TrackSync, it calls finish on it.
 */
package o

internal object TrackManagerRequestAction : Function1<TrackSync, Unit> {
    override fun invoke(requested: TrackSync) {
        requested.finish()
    }
}
