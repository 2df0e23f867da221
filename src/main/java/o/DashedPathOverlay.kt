/*
 * Draws the live location unit on the map with its helper graphics: a dashed route segment from
 * the unit's position to the measurement's last position, a distance label, direction arrows and
 * short dashed heading lines. draw decides which pieces to show from whether the unit is enabled
 * and whether its position is inside or outside, and it stores showMarker. drawItem reads
 * showMarker as the most recent draw left it, paints the arrows, and refreshes the distance text
 * through updateLabel. The route overlay lives in the companion, so all instances share one
 * overlay, which is built once and rebuilt only after reset. Most choices also depend on boolean
 * settings read from the preference registry's featureFlags.
 */
package o

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import app.TextChecks
// the application's settings: the preference registry (the location overlay's ones are its featureFlags)
import o.PrefsRegistry.Companion as AppHolder
import o.PrefsRegistry.Companion as AppContext2
import o.PrefsRegistry.Companion as AppContext3

class DashedPathOverlay : MapObject() {

    /**
     * Holds at most the latest last position; updateLabel rebuilds it each time and hands it to
     * ArcEvaluator.
     */
    private val labelPoints = mutableListOf<TrackPoint>()
    private var labelText = ""
    private var labelVisible = false
    /**
     * The last position the label was computed for, so updateLabel can skip unchanged positions;
     * it goes back to null whenever the label is switched off.
     */
    private var lastPoint: TrackPoint? = null
    /**
     * Written by draw and read by drawItem, so the arrows hidden in favour of the marker follow
     * whatever the latest draw decided.
     */
    private var showMarker = false

    companion object {
        /**
         * Created lazily in drawSegment with the settings current at that moment; later setting
         * changes reach it only after reset clears it.
         */
        private var overlay: RouteOverlay? = null

        fun reset() {
            overlay = null
        }
    }

    override fun onItemsChanged(list: List<FeatureQuery.Item>, bounds: RectF, layout: MapObject.Layout) = Unit
    override fun update(x: Float, y: Float, immediate: Boolean) = Unit

    override fun draw(canvas: Canvas, width: Int, height: Int) {
        var showSegment = false
        var showMid = false
        var showLabel = false

        val unit = measureState().tracker().unit()
        // Cleared first so a disabled unit never keeps the marker flag from an earlier call.
        showMarker = false

        if (unit.isEnabled) {
            showMarker = AppContext3.featureFlags().isMarkerEnabled &&
                AppHolder.featureFlags.markerSetting().value
            // Inside means a segment unless the measurement is closed, a label only without the
            // marker, and forced heading dashes. Outside means a segment unless closed and always
            // a label, with dashes only if the dash setting is on.
            if (LocationUtils.isInside(unit.position)) {
                showSegment = !measureState().isClosed
                showLabel = !showMarker
                showMid = true
            } else if (LocationUtils.isOutside(unit.position)) {
                showSegment = !measureState().isClosed
                showLabel = true
            }
        }

        if (showSegment) {
            drawSegment(unit.position, measureState().lastPosition(), canvas)
        }

        if (showLabel && AppHolder.featureFlags.labelSetting().value) {
            MapObjectUtils.drawLabel(
                measureState(), canvas,
                unit.pose.x, unit.pose.y,
                unit.position.positionValue(),
                AppContext2.featureFlags.sizeSetting().value.toInt()
            )
        }

        // The dash setting alone also draws dashes for a disabled unit, but drawDashes still
        // returns early unless the corner or arrow setting is on.
        if (showMid || AppContext2.featureFlags.dashSetting().value) {
            drawDashes(canvas, unit.pose)
        }
    }

    override fun isReady(): Boolean = true

    override fun drawItem(canvas: Canvas, transform: ViewportTransform) {
        val unit = measureState().tracker().unit()
        val refAngle = measureState().referenceAngle(true)

        if (unit.isEnabled) {
            val angle = measureState().angle(unit.position, true)
            // An angle of exactly 0 counts as no angle, so the base arrow is skipped.
            if (angle != 0f && measureState().display().showsAngle()) {
                drawArrow(MapIcons.arrowBase(), angle, canvas, unit.center)
            }
            if (LocationUtils.isInside(unit.position)) {
                // When the unit is not moving, the end arrow is drawn unrotated; when moving, the
                // mid arrow is turned to the reference angle. Neither is drawn while the marker is
                // shown.
                if (!showMarker && !isBehind(unit.position)) {
                    drawArrow(MapIcons.arrowEnd(), 0f, canvas, unit.center)
                } else if (!showMarker) {
                    drawArrow(MapIcons.arrowMid(), refAngle, canvas, unit.center)
                }
            } else if (LocationUtils.isOutside(unit.position) && !showMarker) {
                drawArrow(MapIcons.arrowStart(), 0f, canvas, unit.center)
            }
        }

        // The full arrow is skipped only when the measurement is closed and the unit is enabled
        // together, and it appears only in NORMAL or SCREENSHOT_IN mode.
        if (!(measureState().isClosed && unit.isEnabled) &&
            (measureState().mode() == MeasureState.Mode.NORMAL ||
                    measureState().mode() == MeasureState.Mode.SCREENSHOT_IN)) {
            drawArrow(MapIcons.arrowFull(), 0f, canvas, Geometry4.Point(screenX(), screenY()))
        }

        updateLabel()
        if (TextChecks.hasText(labelText)) {
            val lx = screenX()
            val ly = screenY()
            // Offsets the text right and up by 0.8 of half the end arrow's size; for example, a 40
            // by 30 icon gives px 16 and py -12.
            val px = MapIcons.arrowEnd().width * 0.8f / 2f
            val py = -MapIcons.arrowEnd().height * 0.8f / 2f
            // Draws the text twice with the same position, first with the fill paint and then with
            // the stroke paint on top.
            drawText(canvas, labelText, lx, px, ly, py, MapPaints.shared.fill())
            drawText(canvas, labelText, lx, px, ly, py, MapPaints.shared.stroke())
        }
    }

    private fun drawSegment(position: TrackPoint, lastPos: TrackPoint, canvas: Canvas) {
        // Without the line setting and NORMAL mode nothing happens, and the overlay is not even
        // created.
        if (AppHolder.featureFlags.lineSetting().value &&
            measureState().mode() == MeasureState.Mode.NORMAL) {

            if (overlay == null) {
                overlay = RouteOverlay(RouteOverlay.Priority.LOW).also { route ->
                    route.setAnchor(RouteOverlay.Anchor.CENTER)
                    route.setClipToScreen(true)
                    route.setVisible(true)
                    route.getLineWidthValue(AppContext2.featureFlags.widthSetting().value.toFloat())
                    route.getLineColorValue(AppContext2.featureFlags.colorSetting().value.toInt())
                    route.setAlpha(AppContext2.featureFlags.alphaSetting().numericValue())
                    route.setOutlineAlpha(AppContext2.featureFlags.outlineAlphaSetting().numericValue())
                    route.setOffset(AppContext2.featureFlags.offsetSetting().numericValue().toFloat())
                }
                // Dash and gap lengths are resolved through a reflective call.
                val dashLength = try {
                    Class.forName("o.access\$300")
                        .getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 3.0f) as Float
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown inside read, so its cause is rethrown
                    // in place of the wrapper.
                    throw e.cause ?: e
                }
                val gapLength = try {
                    Class.forName("o.access\$300")
                        .getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 5.0f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                overlay!!.getPathEffectValue(DashPathEffect(floatArrayOf(dashLength, gapLength), 0f))
            }

            // Each qualifying draw adds the current segment to the shared overlay and then draws
            // the overlay with -1 for both sizes.
            overlay!!.addSegment(position, lastPos, true)
            if (overlay!!.isVisible) {
                overlay!!.draw(canvas, -1, -1)
            }
        }
    }

    private fun drawDashes(canvas: Canvas, poseLocation: Geometry4.Point) {
        if (!AppHolder.featureFlags.cornerSetting().value &&
            !AppHolder.featureFlags.arrowSetting().value) return

        val unit = measureState().tracker().unit()
        val isBehindFlag = isBehind(unit.position)
        val startSetting = AppHolder.featureFlags.startSetting().isChecked
        // A start segment needs the start setting checked and a measurement that is past its first
        // point.
        val startSegment = startSetting && !measureState().isFirst
        val drawStart = AppHolder.featureFlags.cornerSetting().value && isBehindFlag
        val drawEnd = AppHolder.featureFlags.arrowSetting().value && startSegment
        val angleEnd = measureState().referenceAngle(false)
        val angleRaw = measureState().angle(unit.position, false)

        // With both flags set, the reference-angle line is drawn, and the raw-angle line is added
        // only when the two angles differ by more than 1 degree. With only drawStart, just the
        // reference line is drawn. With only drawEnd, just the raw-angle line is drawn in the
        // bottom paints.
        if (drawStart || drawEnd) {
            when {
                drawStart && drawEnd -> {
                    val diff = abs(angleRaw - angleEnd) > 1.0f
                    if (!diff) {
                        drawDashed(canvas, poseLocation, angleEnd, MapStyles.trackPaint, MapStyles.trackOutlinePaint)
                        return
                    }
                    drawDashed(canvas, poseLocation, angleEnd, MapStyles.trackPaint, MapStyles.trackOutlinePaint)
                }
                drawStart -> {
                    drawDashed(canvas, poseLocation, angleEnd, MapStyles.trackPaint, MapStyles.trackOutlinePaint)
                    return
                }
            }
            drawDashed(canvas, poseLocation, angleRaw, MapStyles.bottomPaint, MapStyles.bottomOutlinePaint)
        }
    }

    private fun drawDashed(canvas: Canvas, poseLocation: Geometry4.Point, angle: Float, fill: Paint, stroke: Paint) {
        // Converts degrees to radians, so angle 0 points straight up on screen and 90 points
        // right; for example, at angle 90 with scale 1, dx is 100 and dy is about 0.
        val rad = angle / 57.29577951308232
        val dx = (sin(rad) * 100.0 * scale).toFloat()
        val dy = -(cos(rad) * 100.0 * scale).toFloat()

        // Draws the outline solid, then dashed, then the fill solid, then dashed, and sets each
        // paint's pathEffect to null after its dashed pass.
        drawLine(canvas, poseLocation.x, poseLocation.y, poseLocation.x + dx, poseLocation.y + dy, stroke)
        stroke.pathEffect = MapPaints.shared.dashEffect()
        drawLine(canvas, poseLocation.x, poseLocation.y, poseLocation.x + dx, poseLocation.y + dy, stroke)
        stroke.pathEffect = null
        drawLine(canvas, poseLocation.x, poseLocation.y, poseLocation.x + dx, poseLocation.y + dy, fill)
        fill.pathEffect = MapPaints.shared.dashEffect()
        drawLine(canvas, poseLocation.x, poseLocation.y, poseLocation.x + dx, poseLocation.y + dy, fill)
        fill.pathEffect = null
    }

    private fun isBehind(position: TrackPoint): Boolean =
        position.angleValue() > 0.1f

    val isLabelVisible: Boolean
        get() = labelVisible

    private fun updateLabel() {
        if (AppHolder.featureFlags.visibleSetting().value && !measureState().isFirst) {
            val lastPos = measureState().lastPosition()

            // Returning here keeps the previous text and visibility.
            if (LocationFilter.instance.isSame(lastPoint, lastPos, true)) return

            lastPoint = lastPos
            // labelPoints never holds more than the single last position.
            labelPoints.clear()
            lastPoint?.let { labelPoints.add(it) }

            // With no result from the evaluator, the text shows the distance from the unit to the
            // last position and stays marked invisible. Otherwise it shows "? " and a formatted
            // zero and is marked visible.
            if (ArcEvaluator.instance.evaluate(labelPoints) == null) {
                val formatter = DisplayFormatter.distance() as UnitDistance
                labelText = formatter.format(lastPoint!!.value(), true)
                labelVisible = false
            } else {
                labelText = "? " + DisplayFormatter.distance().formatValue(0.0)
                labelVisible = true
            }
        } else {
            // With the setting off or on the first point, the text is emptied, so drawItem draws
            // no label.
            labelText = ""
            lastPoint = null
            labelVisible = false
        }
    }

    /** Accuracy of the location (metres), written at it. */
    private fun TrackPoint.positionValue(): Double = accuracy().toDouble()

    /** Speed of the location (m/s): above 0.1 it moves and its arrow turns to its course. */
    private fun TrackPoint.angleValue(): Float = speed()

    /** Distance (metres) from the location to this point: the length of the line to the map's center. */
    private fun TrackPoint.value(): Double = GeoMath.distance(measureState().tracker().unit().position, this)
}
