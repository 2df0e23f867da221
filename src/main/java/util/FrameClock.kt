/*
 * Supplies a frame clock that waits about 16 ms on the IO dispatcher, then calls the frame
 * callback with System.nanoTime().
 */
package util

import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private object FrameClock : MonotonicFrameClock {

    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = withContext(Dispatchers.IO) {
        // Wait about one frame at 60 Hz.
        delay(16)

        onFrame(System.nanoTime())
    }
}
