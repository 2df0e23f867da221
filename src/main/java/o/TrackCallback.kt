/*
 * Captures a location and a boolean, passing both to track on whichever SessionCallbacks it is
 * invoked with.
 */
package o

import kotlin.jvm.internal.Lambda

internal class TrackCallback(
    private val track: Location2,
    private val add: Boolean
) : Lambda<Unit>(1), (SessionCallbacks) -> Unit {

    fun callTrack(sessionCallbacks: SessionCallbacks) {
        sessionCallbacks.track(track, add)
    }

    override fun invoke(sessionCallbacks: SessionCallbacks) {
        callTrack(sessionCallbacks)
    }
}
