/*
 * Moves a map's center to a target location, and optionally to a new zoom, either in one jump or
 * through a coroutine animation on the main dispatcher. Callers set location, zoom, offset,
 * padding, duration and centering mode through the constructor, setters or setup lambda, all
 * before onStart runs. onStart resolves the target and then picks applyTarget or animateTo. The
 * animation loop steps the center along a geodesic line and interpolates zoom about every 16 ms
 * until the duration elapses, then sets the final state and calls finish. cancel stops both the
 * base task and the coroutine job.
 */
package o

import android.graphics.PointF
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.Logger4

class CameraAnimator : AbstractTask {
    private var location: Location2? = null
    /**
     * When either offset is nonzero, onStart replaces location with the current center shifted by
     * these pixels.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    private var zoom: ZoomValue? = null
    /**
     * Passed unchanged to every setCenter and moveTo call.
     */
    var mode: Measurement.CenteringMode = Measurement.CenteringMode.NO_ACTION
    private var duration: Duration = Duration.NO_ANIMATION
    /**
     * Posted through MainThread.POSTER only after the target is reached, not when the loop ends
     * through an exception.
     */
    var onFinished: (() -> Unit)? = null
    /** Px of the view that the map's controls cover on each side; the target is centered in the rest. */
    var paddingLeft: Int = 0
    var paddingTop: Int = 0
    var paddingRight: Int = 0
    var paddingBottom: Int = 0
    /**
     * Owns every coroutine this task launches, so cancelling it ends the animation loop through
     * isActive and the suspended delay.
     */
    private val job: Job = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * millis is the animation length; NO_ANIMATION sends onStart down the jump path.
     */
    enum class Duration(val millis: Long) {
        NO_ANIMATION(0),
        SHORT(100),
        MEDIUM(250),
        LONG(500)
    }

    /**
     * setup runs last, so it can override the location and zoom passed here.
     */
    @JvmOverloads
    constructor(
        location: Location2? = null,
        zoom: ZoomValue? = null,
        setup: ((CameraAnimator) -> Unit)? = null
    ) {
        location?.let { this.location = it }
        zoom?.let { this.zoom = it }
        setup?.invoke(this)
    }

    fun setLocation(location: Location2) {
        this.location = location
    }

    fun setZoom(zoom: ZoomValue) {
        this.zoom = zoom
    }

    fun setDuration(duration: Duration) {
        this.duration = duration
    }

    fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    /**
     * Chainable form of setDuration.
     */
    fun withDuration(d: Duration): CameraAnimator {
        duration = d
        return this
    }

    /**
     * After job.cancel the scope launches nothing new, so a cancelled animator cannot be
     * restarted.
     */
    override fun cancel() {
        super.cancel()
        job.cancel()
    }

    override fun onStart(content: MapContent) {
        // The offset is applied in the projection's pixel space. For example, an offset of (50, 0)
        // targets the point 50 px along x from the current center, overwriting any location set
        // earlier.
        if (offsetX != 0f || offsetY != 0f) {
            val center: Location2 = content.getCenter()
            val projection: MapContent.Projection = content.projection()
            val point: PointF = projection.toPixels(center.lon, center.lat)
            point.x += offsetX
            point.y += offsetY
            location = content.projection().fromScreen(point.x, point.y)
        }

        // Throws IllegalArgumentException when neither a location nor an offset was supplied.
        requireNotNull(location) { "Location object not defined" }

        // Without a view of a size or with NO_ANIMATION the camera jumps straight to the target.
        if (!content.isReady() || duration == Duration.NO_ANIMATION) {
            applyTarget(content)
        } else {
            animateTo(content)
        }
    }

    private fun animateTo(content: MapContent) {
        val projection: MapContent.Projection = content.projection()
        val start: PointF = projection.toScreen(content.getCenter())
        val target: PointF = projection.toScreen(location!!)
        val dx: Float = target.x - start.x
        val dy: Float = target.y - start.y

        // Skip the animation for tiny moves when the zoom stays the same
        if (sqrt((dx * dx + dy * dy).toDouble()) < 10.0 && zoom == null) {
            applyTarget(content)
            return
        }

        val startTime: Long = System.currentTimeMillis()
        val durationMs: Long = duration.millis
        val currentZoom: Double = content.scale().resolution()
        // With no zoom requested, the target equals the current resolution, so zoom stays
        // constant.
        val targetZoom: Double = zoom?.cameraScale ?: currentZoom

        // px of the target zoom are this many px of the view now
        val projected: Float = (currentZoom / targetZoom).toFloat()

        val width: Int = content.viewWidth
        val height: Int = content.viewHeight
        val centerX: Int = width / 2
        // pixelsX is half the unpadded width. With a width of 1000, paddingLeft 200 and
        // paddingRight 0, centerX is 500 and pixelsX is 400, so the x shift is 500 - 600 = -100,
        // scaled by projected.
        val pixelsX: Int = (width - paddingLeft - paddingRight) / 2
        val centerY: Int = height / 2
        val pixelsY: Int = (height - paddingTop - paddingBottom) / 2

        // Shift the target so it ends up in the middle of the padded area
        val shiftedTarget: PointF = projection.toScreen(location!!)
        shiftedTarget.x = shiftedTarget.x + (centerX - (paddingLeft + pixelsX)).toFloat() * projected
        shiftedTarget.y = shiftedTarget.y + (centerY - (paddingTop + pixelsY)).toFloat() * projected

        // This is the center the map must reach so that location lands in the middle of the padded
        // area.
        val finalTarget: Location2 = projection.toLocation(shiftedTarget.x, shiftedTarget.y)

        val distResults: FloatArray = FloatArray(2)
        val startWgs: Location2 = content.getCenter()
        // distanceBetween writes the distance in meters to index 0 and the initial bearing in
        // degrees to index 1.
        android.location.Location.distanceBetween(
            startWgs.lat,
            startWgs.lon,
            finalTarget.lat,
            finalTarget.lon,
            distResults
        )

        // A zero distance leaves the center alone, so only the zoom animates.
        val shouldAnimatePosition: Boolean = distResults.get(0) > 0.0

        scope.launch {
            val accelerate: Interpolator
            val decelerate: Interpolator

            // With equal zooms, position eases in and out. When the current zoom is larger,
            // position accelerates and zoom decelerates. When it is smaller, the pair swaps.
            if (currentZoom == targetZoom) {
                accelerate = AccelerateDecelerateInterpolator()
                decelerate = DecelerateInterpolator(2.0f)
            } else if (currentZoom > targetZoom) {
                accelerate = AccelerateInterpolator(2.0f)
                decelerate = DecelerateInterpolator(2.0f)
            } else {
                accelerate = DecelerateInterpolator(2.0f)
                decelerate = AccelerateInterpolator(2.0f)
            }

            try {
                val controller: MapCenterController = content.getCenterController()
                while (job.isActive) {
                    val elapsed: Long = System.currentTimeMillis() - startTime
                    // The last frame sets the exact center and absolute zoom, then returns, so
                    // finally still calls finish.
                    if (elapsed >= durationMs) {
                        if (shouldAnimatePosition) {
                            controller.setCenter(finalTarget, true, mode, false)
                        }
                        if (zoom != null) {
                            controller.stop()
                            controller.setZoom(zoom!!.cameraScale)
                        } else {
                            content.redraw()
                        }
                        onFinished?.let { block ->
                            MainThread.POSTER.post(block)
                        }
                        return@launch
                    }

                    // The fraction is elapsed over duration. For example, 125 of 250 ms gives 0.5,
                    // and AccelerateDecelerate maps that to 0.5, which is halfway along the
                    // distance.
                    val progress: Float = elapsed.toFloat()
                    val interpolatedProgress: Float =
                        accelerate.getInterpolation(progress / durationMs.toFloat())

                    // The point lies at the interpolated distance along the start bearing. A null
                    // result skips the center update for this frame only.
                    val intermediate: Location2? = Geodesy.destination(
                        startWgs.lon,
                        startWgs.lat,
                        (interpolatedProgress * distResults.get(0)).toDouble(),
                        distResults.get(1).toDouble()
                    )

                    if (shouldAnimatePosition && intermediate != null) {
                        controller.setCenter(intermediate, false, mode, false)
                    }

                    if (zoom != null) {
                        val zoomProgress: Float = decelerate.getInterpolation(progress / durationMs.toFloat())
                        val newZoom: Double =
                            currentZoom + (targetZoom - currentZoom) * zoomProgress
                        // zoomTo receives the ratio of the desired resolution to the present one.
                        // For example, a present resolution of 2 and a newZoom of 3 give 1.5.
                        controller.zoomTo(newZoom / content.scale().resolution(), true)
                    } else {
                        content.redraw()
                    }

                    // Sleeps about one 60 Hz frame between steps.
                    delay(16)
                }
            } catch (e: Exception) {
                val logger: LogCategory = LogCategory.default
                // Logs only when the default category admits ERROR.
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "setToAnimate($content)")
                }
            } finally {
                // Runs on completion, exception or cancellation, so the task always finishes.
                finish(true)
            }
        }
    }

    /**
     * Jumps without any interpolation, using location as is, with no padding shift.
     */
    private fun applyTarget(content: MapContent) {
        content.getCenterController().moveTo(location!!, mode)
        zoom?.let { content.getCenterController().setZoom(it.cameraScale) }
        onFinished?.let { block ->
            MainThread.POSTER.post(block)
        }
        finish(true)
    }

    companion object
}
