package o

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.dradenia.locus.core.R
// the application's settings: the preference registry
import o.PrefsRegistry.Companion as AppHolder
import kotlin.math.cos
import kotlin.math.sin

/**
 * Provides scale overlay.
 */
class ScaleOverlay : MapObject() {

    /**
     * List of scale values associated with label.
     */
    private var scaleValues: FloatArray? = null

    /**
     * List of array labels. Size of this array is exactly same as [scaleValues].
     */
    private var labels: Array<String?>? = null

    /**
     * Time steps (in seconds) of circles drawn around the center.
     */
    private val steps = intArrayOf(10, 30, 60, 2 * 60,
        5 * 60, 15 * 60, 30 * 60, 1 * 60 * 60,
        1 * 60 * 60 + 30 * 60, 2 * 60 * 60)

    /**
     * Helper geometry used to test position of a label on the circle.
     */
    private val center = GeometryFactory.createPoint(Coordinate(0.0, 0.0))

    /**
     * Cached bounds of currently tested circle.
     */
    private val bounds = RectF2()

    /**
     * Temporary object that is used for work with
     * geometries (center of circle). Because it's
     * used multiple time it saves time to create
     * it ones and use always the same.
     */
    private val tmpPoint = PointBuffer()

    /**
     * Prepare overlay by creating necessary labels.
     */
    override fun prepareLabels(): Boolean {

        // create all scale values and simple labels
        when (DisplayFormatter.distance().kind) {

            0, 1 -> {
                // fill array with new values used in scale
                scaleValues = floatArrayOf(
                    10f, 25f, 50f,
                    1e2f, 2e2f, 5e2f,
                    1e3f, 2e3f, 5e3f,
                    1e4f, 25e3f, 5e4f,
                    1e5f, 2e5f
                )
            }

            2, 3 -> {
                // fill array with new values used in scale
                scaleValues = floatArrayOf(
                    7.62f, 15.24f, 30.48f,
                    60.96f, 152.4f, 304.8f,
                    804.5f, 1609.0f, 3218.0f,
                    8045.0f, 16090.1f, 40225.0f,
                    80450.0f, 160900.0f
                )
            }

            4, 5 -> {
                // fill array with new values used in scale
                scaleValues = floatArrayOf(
                    11.43f, 22.86f, 45.72f,
                    91.44f, 182.88f, 457.2f,
                    914.41f, 1609.0f, 3218.0f,
                    8045.0f, 16090.1f, 40225.0f,
                    80450.0f, 160900.0f
                )
            }

            6 -> {
                // fill array with new values used in scale
                scaleValues = floatArrayOf(
                    10f, 25f, 50f,
                    100f, 200f, 500f,
                    1000f, 1852.1f, 3704.0f,
                    9260.0f, 18520.0f, 46300.0f,
                    92600.0f, 185200.0f
                )
            }
        }
        // labels is sized from scaleValues so the two arrays share indexes in drawScaleLabels. If
        // the unit id matches no branch, scaleValues keeps its earlier array, or is still null on
        // the first call, in which case !! throws.
        labels = arrayOfNulls(scaleValues!!.size)

        for (i in scaleValues!!.indices) {
            // Each label is formatted first and then padded.
            labels!![i] = DisplayFormatter.distance()
                .format(scaleValues!![i], true)
            labels!![i] = DigitPadder.pad(labels!![i]!!)
        }
        return true
    }

    /**
     * Single point touch method.
     */
    override fun onClick(queryX: Float, queryY: Float, longClick: Boolean) {
    }

    /**
     * Draw this overlay.
     *
     * @param canvas canvas where overlay should be drawn
     */
    override fun onDraw(canvas: Canvas, width: Int, height: Int) {
        // prepare center point to which other drawn elements will be relative
        val centerInfo = mapContext().renderer().centerInfo()
        // Nothing is drawn without a map view, even though centerInfo has already been read.
        if (mapContext().mapView() == null) {
            return
        }

        // draw circles?
        if (isEnabled() && AppHolder.mapTimeCircles.value) {
            drawCircleLabels(canvas, centerInfo.point())
        }

        // draw labels?
        if (AppHolder.mapDistanceCircles.value) {
            drawScaleLabels(canvas, centerInfo.point())
        }
    }

    override fun fillFeatures(result: MutableList<FeatureQuery.Item>, query: RectF, mode: MapObject.Callback) {
    }

    /**
     * Draw circles with time labels in map.
     * @param canvas              canvas onto which circles should be drawn
     * @param virtualCenter       point that represents center in map
     */
    private fun drawCircleLabels(
        canvas: Canvas,
        virtualCenter: PointF
    ) {
        // A circle's radius is step × metersPerPixel × scale, so each circle grows with the step
        // in seconds.
        val metersPerPixel = LocationProvider.metersPerPixel()
        val scale = mapContext().viewport.scale()
        for (step in steps) {
            drawLabelOnCircle(
                canvas,
                virtualCenter,
                (step * metersPerPixel * scale).toFloat(),

                formatLabel(step),

                MapStyles.bottomLeftPaint,
                MapStyles.bottomLeftOutlinePaint,
                MapStyles.bottomRightPaint,
                MapStyles.bottomRightOutlinePaint, false
            )
        }
    }

    private fun formatLabel(step: Int): String {

        var value = ""
        // Label modes other than 0 and 1 leave the label empty.
        if (Dimensions.labelMode == 0) {
            // put value as duration
            if (step < 60) {
                value = ResourceUtils.getString(R.string.x_seconds, step.toString())
            } else {
                // Integer division keeps only whole minutes. For example, a step of 5400 s gives
                // "90".
                value = ResourceUtils.getString(R.string.x_minutes, (step / 60).toString())
            }
        } else if (Dimensions.labelMode == 1) {
            // put value to time
            val time = System.currentTimeMillis() + step * 1000
            value = DisplayFormatter.formatClock(time, false)
        }
        return value
    }

    /**
     * Draw circles with distance labels in map.
     * @param canvas              canvas onto which circles should be drawn
     * @param virtualCenter       point that represents center in map
     */
    private fun drawScaleLabels(
        canvas: Canvas,
        virtualCenter: PointF
    ) {
        val scale = mapContext().viewport.scale()
        for (i in scaleValues!!.indices) {
            val pixels: Float = (scaleValues!![i] * scale).toFloat()
            drawLabelOnCircle(
                canvas,
                virtualCenter,
                pixels,
                labels!![i],
                MapStyles.dashedPaint,
                MapStyles.dashedPaintAlt,
                MapStyles.labelPaint,
                MapStyles.labelOutlinePaint, true
            )
        }
    }

    private fun drawLabelOnCircle(
        canvas: Canvas,
        virtualCenter: PointF,

        virtualRadius: Float,
        label: String?,

        paintLine: Paint,
        paintLineShadow: Paint,
        paintText: Paint,
        paintTextShadow: Paint,

        isFlipped: Boolean) {
        // skip if radius is not valid
        val minRadius = try {
            // The minimum radius comes from a reflective call with 40. Method.invoke wraps
            // anything thrown in InvocationTargetException, so its cause is rethrown to surface
            // the original error.
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 40.0f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Circles below the minimum radius or beyond the screen's maxRadius are not drawn.
        if (virtualRadius < minRadius
                || virtualRadius > mapContext().screen().maxRadius()) {
            return
        }

        // check if current label is visible or not
        bounds[virtualCenter.x - virtualRadius, virtualCenter.y - virtualRadius, virtualCenter.x + virtualRadius] = virtualCenter.y + virtualRadius
        if (!isVisible(bounds)) return

        // Dividing by 180/π converts the screen rotation from degrees to radians.
        val angle = mapContext().screen().rotation() / 57.29577951308232
        val offset = if (isFlipped) virtualRadius else -1.0f * virtualRadius
        val sintheta = sin(angle)
        val costheta = cos(angle)
        // The offset point lies on the rotated vertical axis. At angle 0 this gives rx = 0 and ry
        // = offset. It is stored relative to the helper geometry's own position.
        val rx = -sintheta * offset
        val ry = costheta * offset
        tmpPoint.reset()
        tmpPoint[virtualCenter.x - center.position().x + rx] = virtualCenter.y - center.position().y + ry
        center.update(tmpPoint as PointSink)

        // check if we need to flip path
        val flipXY = if (isInside(center)) isFlipped else !isFlipped

        // create circle path
        val path = Path()
        // The path direction decides which way the label text runs along the circle.
        path.addCircle(
            virtualCenter.x,
            virtualCenter.y,
            virtualRadius, if (flipXY) Path.Direction.CCW else Path.Direction.CW)

        // draw path circle
        canvas.save()
        canvas.rotate(mapContext().screen().rotation(), virtualCenter.x, virtualCenter.y)

        // draw outline
        canvas.drawPath(path, paintLineShadow)
        canvas.drawPath(path, paintLine)

        // draw label
        val startX: Float =
            -paintText.measureText(label) / 2.0f + (virtualRadius * 6.283185307179586).toFloat() * 3.0f / 4.0f
        // The text shadow uses the same offsets as the text, so it sits directly beneath it.
        canvas.drawTextOnPath(
            label!!,
            path,
            startX,
            if (flipXY) paintText.textSize * 1.25f else -paintText.descent(),
            paintTextShadow
        )
        canvas.drawTextOnPath(
            label,
            path,
            startX,
            if (flipXY) paintText.textSize * 1.25f else -paintText.descent(),
            paintText
        )
        // Restoring undoes the rotation so later drawing on the canvas is unaffected.
        canvas.restore()
    }

    override fun onDraw(canvas: Canvas, viewport: ViewportTransform) {
    }
}
