/*
 * Turns the map camera to a target angle and then applies target camera params, either at once or
 * by animating on a background thread. apply picks the shorter way round; turns under 20 degrees
 * finish immediately, larger ones step along a decelerating curve every 32 ms. The thread field
 * ties the loop to this task: cancel clears it, and the loop stops and reports complete(false)
 * once the field no longer holds the running thread or the camera params change.
 */
package o

import android.view.animation.DecelerateInterpolator
import kotlin.math.abs

/**
 * Task that animates the camera rotation to the target rotation.
 */
internal class RotationAnimator
/**
 * Constructor with necessary data.
 *
 * @param targetRotation target rotation in degrees
 */
    (private val targetRotation: Float, private val targetParams: MapCamera.Params) :
    MapTask() {

    /**
     * Turns the camera to [oldRotation] (0 = north up), then sets its rotate [mode].
     */
    constructor(oldRotation: Float, mode: MapCamera.RotateMode) : this(oldRotation, MapCamera.Params(mode))

    // Written by cancel and read by the animation thread, so changes must be visible across
    // threads.
    @Volatile
    private var thread: Thread? = null

    override fun apply(mapContent: MapContent) {
        val originalParams = mapContent.camera().params
        val initialRotation = mapContent.camera().rotation

        // Wrap into -180..180: current 350, target 10 gives -340, then +20, a 20-degree turn
        // instead of 340.
        var delta = targetRotation - initialRotation
        if (delta < -180) {
            delta += 360f
        } else if (delta > 180) {
            delta -= 360f
        }
        // One step per 6 degrees: a 90-degree turn gives 15 steps, about 480 ms.
        val steps =
            abs(delta / 6f).toInt()
        val interpolator = DecelerateInterpolator(2f)

        if (abs(delta) < 20) {
            // small rotations are applied without animation
            finishRotation(mapContent)
            return
        }
        thread = Thread {
            try {
                var step = 1
                var end = false
                while (thread === Thread.currentThread() && !end && mapContent.camera().params == originalParams
                ) {
                    mapContent.camera().setRotationAngle(initialRotation + delta * interpolator.getInterpolation(
                        step.toFloat() / steps
                    ))
                    end = step >= steps
                    step++
                    mapContent.requestRedraw()
                    Thread.sleep(32L)
                }
                // The thread check keeps a cancelled run from snapping to the target angle and
                // params.
                if (end && thread === Thread.currentThread()) {
                    finishRotation(mapContent)
                } else {
                    complete(false)
                }
            } catch (ex: Exception) {
                logError(ex, "startPrivate($mapContent)")
                complete(false)
            }
        }
        thread?.start()
    }

    private fun finishRotation(mapContent: MapContent) {
        mapContent.camera().setRotationAngle(targetRotation)
        mapContent.camera().params = (targetParams)
        complete(true)
    }

    override fun cancel() {
        super.cancel()
        thread = null
    }

    companion object
}
