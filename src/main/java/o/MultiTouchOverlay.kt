/*
 * Draws a two-finger gesture on the map as a route line. Each multi-touch event projects the first
 * two pointers to map locations and adds them as a segment to a RouteOverlay. Samples sit in a
 * list guarded by its own lock. They are pruned after each touch and by a 250 ms timer, which
 * decide from the samples' ages and spread whether the gesture has ended and whether the overlay
 * is active and faded. Once the gesture has ended and the item is in the map's item manager, the
 * line and circles at its two ends are drawn in normal mode. scheduleRemoval takes the item out of
 * the manager at once, or after a 2 s grace period while it is pressed.
 */
package o

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import java.util.Timer
import java.util.TimerTask
import app.Logger4
import o.LocationUtils as LocationConverter

class MultiTouchOverlay : MapItemLayer() {
    private val overlay: RouteOverlay
    private val touches: MutableList<TouchSample>
    private val paint: Paint
    private var gestureEnded: Boolean = false
    /**
     * True only after pruneTouches has marked the gesture ended and while the item is still
     * registered under its key; nothing in this class sets gestureEnded back to false.
     */
    val isPressed: Boolean
        get() = gestureEnded && isRegistered

    private val isRegistered: Boolean
        get() {
            val mapView = mapView()
            return mapView != null && mapView.itemManager().hasItem(key)
        }

    override fun isReady(): Boolean {
        return overlay.isEnabled
    }

    override fun setOffset(dx: Float, dy: Float, animated: Boolean) {
        overlay.setOffset(dx, dy, animated)
    }

    override fun drawOverlay(canvas: Canvas, width: Int, height: Int) {
        if (isPressed && mapView()!!.mode() == MapContent.Mode.NORMAL) {
            overlay.draw(canvas, width, height)
        }
    }

    override fun drawOnMap(canvas: Canvas, transform: ViewportTransform) {
        if (isPressed && mapView()!!.mode() == MapContent.Mode.NORMAL) {
            overlay.drawOnMap(canvas, transform)
            // Marks both ends of the line with circles three times the line radius, taking the
            // first and last overlay coordinates shifted by anchorOffset and mapping them to the
            // screen.
            var floatArr: FloatArray = transform.toScreen(
                (anchorOffset!![0] + overlay.xCoords[0]).toFloat(),
                (anchorOffset!![1] + overlay.yCoords[0]).toFloat()
            )
            canvas.drawCircle(floatArr[0], floatArr[1], overlay.radius() * 3.0f, paint)
            floatArr = transform.toScreen(
                (anchorOffset!![0] + overlay.xCoords[overlay.xCoords.size - 1]).toFloat(),
                (anchorOffset!![1] + overlay.yCoords[overlay.yCoords.size - 1]).toFloat()
            )
            canvas.drawCircle(floatArr[0], floatArr[1], overlay.radius() * 3.0f, paint)
        }
    }

    /** Most pointers a touch may have to be drawn; the map view sets it (up to [MAX_TOUCHES]). */
    private var pointerLimit: Int = MAX_TOUCHES

    fun setPointerLimit(limit: Int) {
        pointerLimit = limit
    }

    fun handleTouch(view: MapScreenView, motionEvent: MotionEvent?) {
        // TouchSample reads pointers 0 and 1, so events with fewer pointers are dropped before a
        // sample is built.
        if (motionEvent == null || motionEvent.pointerCount < 2) {
            return
        }
        // more fingers than the limit are another gesture
        if (motionEvent.pointerCount > pointerLimit) {
            return
        }
        // The same lock is taken by pruneTouches, which also runs on the timer thread, so adding
        // and pruning never interleave.
        synchronized(touches) {
            touches.add(TouchSample(motionEvent))
            touches[touches.size - 1].updateLine(view)
        }
        redraw(true)
        pruneTouches()
    }

    private fun pruneTouches() {
        synchronized(touches) {
        if (touches.size <= 0) {
            return
        }
        val currentTouch = touches[touches.size - 1]
        val currentTime = System.currentTimeMillis()
        val isEnded = gestureEnded
        // Walks from the newest sample to the oldest. The newest is always near itself, so on it
        // only the age checks can stop the loop. Example: with samples 0, 400 and 800 ms old and
        // the gesture not yet ended, the 800 ms sample sets gestureEnded and clears the list.
        var i = touches.size - 1
        while (i >= 0) {
            val touchPoint = touches[i]
            val touchTime = currentTime - touchPoint.time
            val isNear = currentTouch.isNear(touchPoint)
            // isEnded is read before the loop, so this branch fires once per overlay: after that,
            // old samples reach only the spread and 1500 ms checks.
            if (touchTime > 750L && !isEnded) {
                gestureEnded = true
                touches.clear()
                overlay.isActive = true
                overlay.setFaded(true)
                break
            }
            if (!isNear) {
                overlay.isActive = true
                overlay.setFaded(true)
                break
            }
            if (touchTime > 1500L) {
                overlay.isActive = false
                overlay.setFaded(false)
                break
            }
            i--
        }
        // Invalidates on every non-empty prune, including timer ticks, so fading changes appear
        // without a new touch.
        mapView()!!.invalidate()
        }
    }

    private fun removeSelf() {
        mapView()!!.itemManager().remove(key)
        mapView()!!.invalidate()
    }

    /**
     * While the gesture is not shown, the item goes at once. Otherwise the overlay turns inactive
     * and unfaded and stays visible for 2 s before removal.
     */
    fun scheduleRemoval() {
        if (!this.isPressed) {
            removeSelf()
            return
        }
        this.overlay.isActive = false
        this.overlay.setFaded(false)
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                val manager = mapView()!!.itemManager()
                // Removes only if this same instance still holds the key, so an overlay registered
                // later under that key is left in place.
                if (manager.findItem("MAP_ITEM_MULTITOUCH_MAP_ITEM") === this@MultiTouchOverlay) {
                    removeSelf()
                }
            }
        }, 2000L)
        mapView()!!.invalidate()
    }

    override fun collectFeatures(
        queryResults: MutableList<FeatureQuery.Item>,
        bounds: RectF,
        mapResult: MapItemLayer.Callback
    ) {
        // Don't extract features
    }

    inner class TouchSample(event: MotionEvent) {
        private val x0: Float
        private val y0: Float
        private val x1: Float
        private val y1: Float
        val time: Long

        init {
            this.x0 = event.getX(0)
            this.y0 = event.getY(0)
            this.x1 = event.getX(1)
            this.y1 = event.getY(1)
            this.time = System.currentTimeMillis()
        }

        fun updateLine(mapView: MapScreenView) {
            val begin = LocationConverter.toLocation(mapView.content().transform().toMap(x0, y0))

            val end = LocationConverter.toLocation(mapView.content().transform().toMap(x1, y1))

            if (PointUtils.isValid(begin) && PointUtils.isValid(end)) {
                this@MultiTouchOverlay.overlay.addSegment(TrackPoint(begin), TrackPoint(end), true)
                return
            }
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(category, null), "updateLine(" + mapView
                            + "), attempt to set invalid location: " + begin + ", " + end
                )
            }
        }

        /**
         * Compares squared distances against the squared threshold. With dp(10) at 20 px the
         * threshold is 400, so a pointer moved 15 px (225) stays near while one moved 25 px (625)
         * does not. Both pointers must stay near.
         */
        fun isNear(touchPoint: TouchSample): Boolean {
            // check touch vector endpoints
            val dx0 = this.x0 - touchPoint.x0
            val dy0 = this.y0 - touchPoint.y0
            if (dx0 * dx0 + dy0 * dy0 < threshold) {
                val dx1 = this.x1 - touchPoint.x1
                val dy1 = this.y1 - touchPoint.y1
                return dx1 * dx1 + dy1 * dy1 < threshold
            }
            return false
        }
    }

    companion object {
        private val threshold: Float = Math.pow(ScreenMetrics.dp(10.0f).toDouble(), 2.0).toFloat()
        const val MAX_TOUCHES = 8
        private val overlayColor: Int = ThemeColors.palette.colors()[4]
    }

    init {
        val routeOverlay: RouteOverlay = RouteOverlay(RouteOverlay.Priority.LOW) { setAnchor(RouteOverlay.Anchor.CENTER) }
        this.overlay = routeOverlay
        this.overlay.getLineColorValue(overlayColor)
        val path = Path()
        path.moveTo(ScreenMetrics.dp(0.0f), ScreenMetrics.dp(3.0f))
        path.lineTo(ScreenMetrics.dp(3.0f), ScreenMetrics.dp(0.0f))
        path.lineTo(ScreenMetrics.dp(0.0f), ScreenMetrics.dp(-3.0f))
        path.lineTo(ScreenMetrics.dp(-2.0f), ScreenMetrics.dp(-3.0f))
        path.lineTo(ScreenMetrics.dp(2.0f), ScreenMetrics.dp(0.0f))
        path.lineTo(ScreenMetrics.dp(-2.0f), ScreenMetrics.dp(3.0f))
        path.lineTo(ScreenMetrics.dp(0.0f), ScreenMetrics.dp(3.0f))
        this.overlay.setCustomLabels(path, ScreenMetrics.dp(1.0f), ScreenMetrics.dp(6.0f))
        this.touches = ArrayList()
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; alpha 150 of 255 makes the end circles translucent.
        this.paint = Paint(1)
        this.paint.style = Paint.Style.FILL_AND_STROKE
        this.paint.strokeWidth = ScreenMetrics.dp(1.0f)
        this.paint.color = overlayColor
        this.paint.alpha = 150
        // Polls every 250 ms from the start and cancels itself on the first tick where the item is
        // not registered.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (!isRegistered) {
                    timer.cancel()
                } else {
                    pruneTouches()
                }
            }
        }, 0, 250)
    }
}
