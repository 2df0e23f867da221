/*
 * Launches two coroutines in the receiver scope: one loads the volume with the lock mode, the
 * other observes it and signals the gate on each acknowledgement.
 */
package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Starts both volume handlers undispatched in this scope.
 */
internal fun CoroutineScope.playbackStateCoroutine(
    volume: Volume,
    mode: LockMode,
    gate: Gate
) {
    // Undispatched, each body runs inline until its first suspension, so loading starts before
    // observing is launched.
    launch(start = CoroutineStart.UNDISPATCHED) {
        volume.load(mode)
    }

    launch(start = CoroutineStart.UNDISPATCHED) {
        volume.observe(action = DurationListener(gate))
    }
}
