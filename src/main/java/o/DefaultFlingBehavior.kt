/*
 * Runs a fling as an animation of `animatable` on `context` and returns the velocity left when it
 * ends. Each frame's position change goes to the receiver's
 * `MediaBrowserCompat$CustomActionResultReceiver`, and the animation stops once part of a change
 * is not consumed.
 */
package o

import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.withContext

class DefaultFlingBehavior(
    var animatable: setTrackDrawable<Float>,
    private val context: setValidFrom = setFirstHorizontalStyle.write(),
) : setModifier {

    // number of animation frames processed by the last fling
    var frameCount = 0

    override suspend fun setPositionProvider.`MediaBrowserCompat$CustomActionResultReceiver`(
        initialVelocity: Float,
    ): Float {
        // Reset so that frameCount counts only the frames of this fling.
        frameCount = 0
        return withContext(context) {
            // A velocity of magnitude 1 or less skips the animation and is returned unchanged, so
            // 0.8 returns 0.8.
            if (abs(initialVelocity) > 1f) {
                var velocityLeft = initialVelocity
                var lastValue = 0f
                // The state starts at value 0, which matches lastValue, so the first delta is
                // measured from the fling's start.
                val animationState = `MediaBrowserCompat$CustomActionResultReceiver`(0f, initialVelocity)
                try {
                    animationState.read(animatable) { scope ->
                        val delta = scope.read() - lastValue
                        val consumed = `MediaBrowserCompat$CustomActionResultReceiver`(delta)
                        lastValue = scope.read()
                        velocityLeft = scope.`MediaBrowserCompat$ItemReceiver`()
                        // avoid rounding errors and stop if anything is unconsumed
                        if (abs(delta - consumed) > 0.5f) scope.write()
                        frameCount++
                    }
                } catch (exception: CancellationException) {
                    // When cancelled, the state's own velocity is returned, so the caller still
                    // gets what remains.
                    velocityLeft = animationState.RemoteActionCompatParcelizer()
                }
                velocityLeft
            } else {
                initialVelocity
            }
        }
    }
}
