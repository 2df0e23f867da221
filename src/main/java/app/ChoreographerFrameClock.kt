package app

import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [MonotonicFrameClock] that waits for frames of the main thread's [Choreographer].
 */
internal object ChoreographerFrameClock : MonotonicFrameClock {

    // Choreographer.getInstance() returns the instance of the calling thread, so it is taken on the main thread.
    private val choreographer: Choreographer =
        runBlocking(Dispatchers.Main.immediate) { Choreographer.getInstance() }

    public override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
        return suspendCancellableCoroutine { continuation ->
            val callback = Choreographer.FrameCallback {
                // Whatever onFrame returns or throws resumes the waiting coroutine, so an
                // exception reaches the caller instead of the choreographer's thread.
                continuation.resumeWith(runCatching { onFrame(it) })
            }
            // The callback runs once, on the next frame, so each call posts a fresh one.
            choreographer.postFrameCallback(callback)
            // A cancelled wait takes its callback off the choreographer.
            continuation.invokeOnCancellation {
                choreographer.removeFrameCallback(callback)
            }
        }
    }
}
