/*
 * Drives automatic zoom from location updates. update() records when the last outside change
 * happened and starts a polling thread, which calls shouldAdjust() once a second until one
 * adjustment succeeds. An adjustment either frames an approximate track or picks a zoom from
 * speed. While a tracked fix is recent, that zoom is enlarged, and scale, stable and lastTrack
 * carry this adaptive state between calls.
 */
package o

import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import app.Logger4

class QualityThrottle(private val measureState: MeasureState) {

    @Volatile
    private var thread: Thread? = null
    /**
     * Multiplier on the speed-derived zoom level, from 1 (no enlargement) up to 4 for a fresh fix.
     */
    private var scale = 1f
    private var stable = true
    private var lastTrack: Track? = null
    private var lastTime = 0L
    private var isUpdating = false // flag to ignore own changes

    fun shouldAdjust(pt: TrackPoint): Boolean {
        if (!canRun()) return false
        // Waits 10 seconds after the last update() before adjusting again.
        if (System.currentTimeMillis() - lastTime < 10000) return false
        if (GeoMath.isValid(pt) && LocationUtils.isUsable(pt) && measureState.canAdjust()) {
            // Set around adjust() so that an update() call made while it runs returns early and
            // leaves lastTime unchanged.
            isUpdating = true
            adjust(pt, LocationProvider.instance.speed())
            isUpdating = false
            return true
        }
        return false
    }

    private fun adjust(pt: TrackPoint, s: Double) {
        val status = AppContext3.tracker().status()
        // A handled approximate status ends the adjustment here; when tryPredict() returns false,
        // the speed-based zoom is used instead.
        if (status is ApproximateStatus && tryPredict(status, pt)) return

        var scaleVal = AppHolder.prefs.autoZoom().zoomFor(s) ?: return

        if (status is TrackingStatus && AppHolder.prefs.autoZoom().isAdaptive()) {
            if (status.currentTrack() != lastTrack) stable = false
            lastTrack = status.currentTrack()
            val age = status.age()
            if (age < THRESHOLD_MS || (scale > 1f && stable)) {
                stable = true
                // With the 40 s threshold, age 10000 gives (40000 - 10000) / 40000 * 1.1 = 0.825,
                // so scale becomes at least 3.3; age 0 caps the factor at 1, giving 4.
                val factor = min(1f, (THRESHOLD_MS.toFloat() - age) / THRESHOLD_MS * 1.1f)
                scale = max(scale, factor * 4)
            } else if (scale > 1f && !stable) {
                // An old fix on a changed track shrinks the scale step by step, for example from 4
                // to about 3.08, never below 1.
                scale = max(scale / 1.3f, 1f)
            } else {
                scale = 1f
                stable = true
                measureState.setZoom(scaleVal)
                return
            }
            scaleVal = ZoomValue(scaleVal.level() * scale)
        } else {
            lastTrack = null
            scale = 1f
        }
        measureState.setZoom(scaleVal)
    }

    private fun tryPredict(e: ApproximateStatus, pt: TrackPoint): Boolean {
        val acc = e.accuracy()
        // Accuracy under 100 reports success without touching the view, so no zoom is set.
        if (acc < 100f) return true
        if (acc > 2000f) return false
        val track = e.track()!!
        val next = track.lastPoint()
        val distIdx = DoubleArray(2)
        GeoDistance.calculator.distanceAndBearing(pt.latitude(), pt.longitude(), next.latitude(), next.longitude(), distIdx)
        val d = distIdx[0]; val bearing = distIdx[1]
        // Shows two points: one a quarter of the distance behind pt and one a fifth of it beyond
        // the track's last point.
        measureState.controller().show(
            arrayOf(
                TrackPointExtensions.toTrackPoint(Geodesy.shared.destination(pt.longitude(), pt.latitude(), d / 4.0, bearing + 180.0)!!),
                TrackPointExtensions.toTrackPoint(Geodesy.shared.destination(next.longitude(), next.latitude(), d / 5.0, bearing)!!)
            ), false
        )
        return true
    }

    private fun canRun(): Boolean {
        val load = AppHolder.prefs.autoZoom().isEnabled()
        return load && LocationProvider.instance.current(false) != null &&
                AppContext3.config().options().isAdjustEnabled() && measureState.isAttached() && !measureState.viewState().isLocked()
    }

    fun update() {
        if (isUpdating) return // ignore own changes
        lastTime = System.currentTimeMillis()

        if (!canRun()) {
            thread = null
            return
        }
        // Starts a thread only when none is held. Its loop ends once the field no longer points at
        // it, either after a successful adjustment or when a later update() finds canRun() false.
        thread ?: Thread {
            try {
                val t = Thread.currentThread()
                while (thread === t) {
                    if (shouldAdjust(LocationProvider.instance.currentPoint(false))) thread = null
                    Thread.sleep(1000) // 1 second
                }
            } catch (e: Exception) {
                val settings = LogCategory.default
                if (settings.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(settings, null), "interrupt()")
                }
            }
        }.let {
            thread = it
            it.start()
        }
    }

    companion object {
        private val THRESHOLD_MS = TimeUnit.SECONDS.toMillis(40)

        const val MAX_DEPTH = 8
    }
}
