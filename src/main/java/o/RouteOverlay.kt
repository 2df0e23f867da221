/*
 * Draws a route between track points as a map overlay: a stroked line with an optional halo, an
 * optional outline shape stamped along it, text labels along a trimmed straight path, and
 * magnified markers at its ends. setPoints or addSegment store the locations and keep copies of
 * the first and last points for the label texts. prepare styles the paints, projects the points
 * and, in geometry mode, builds a line string from them. drawItem then takes the projected
 * coordinates (or that line string clipped to the viewport), shifts them sideways, rebuilds
 * linePath and labelPath, and draws the line and labels. Label texts are cached until invalidate
 * or prepare clears them, so setters that change what a label shows call invalidate.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.PathEffect
import android.graphics.RectF
import java.io.InvalidObjectException
import java.security.InvalidParameterException
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * priority raises the number of points addSegment inserts: its ordinal plus one multiplies the
 * base step count, so HIGH triples it. The apply block runs from init after lineWidth gets its
 * starting value, so any width set inside the block is kept.
 */
class RouteOverlay(private val priority: Priority = Priority.LOW, apply: (RouteOverlay.() -> Unit)? = null) : MapObject() {
    private var enabled = true
    private var labelPlacement: LabelPlacement = LabelPlacement.NO_LABEL
    private val startPoint = TrackPoint()
    private val endPoint = TrackPoint()
    private var lineWidth = 0.0f
    private var lineColor: Int = Color.BLACK
    private var labelColor: Int = Color.WHITE
    private var haloWidth = 14.0f
    /**
     * Cleared by setHaloWidth, including the call from updateStyle, so the reset to 14 happens on
     * the first styling only and a width set later is kept.
     */
    private var haloWidthIsDefault = true
    private var dashWidth: Float = 0.0f
    private var labelPadding: Float = 0.0f
    /**
     * Phase of the stamped outline pattern, lowered by one on each draw while isActive so the
     * stamps move along the line.
     */
    private var dashPhase = 0
    /**
     * Length in pixels of the trimmed label path, set by drawSegments; 0 when the line is too
     * short to carry labels, and then drawLabel skips every non-empty text.
     */
    private var labelPathLength = 0
    /**
     * Codes read by labelText: 1 distance, 2 bearing, 3 arrival clock, 4 climb and slope, 5
     * duration, 6 duration and clock, 10 and 11 the custom texts; any other code gives an empty
     * label.
     */
    private var startLabelType = 0
    private var endLabelType = 0
    private var startLabelY = 0.0f
    private var endLabelY = 0.0f
    private var pathEffect: PathEffect? = null
    private var arrowOutline: Path? = null
    private var useGeometry = false
    private var drawStartMarker = false
    private var drawEndMarker = false
    private var hasHalo = false
    private var lineGeometry: LineStringGeometry? = null
    /**
     * Per-end text caches filled by labelText and cleared by clearLabels; null means the text must
     * be computed again.
     */
    private var cachedStartLabel: String? = null
    private var cachedEndLabel: String? = null
    private var customStartLabel: String? = null
    private var customEndLabel: String? = null
    private val linePath = Path()
    private val labelPath by lazy { Path() }
    private val linePaint = Paint()
    private val haloPaint = Paint()
    private val labelPaint = Paint()
    private val labelHaloPaint = Paint()
    private var anchor = Anchor.CENTER
    private var lineAlpha = 255
    private var outlineAlpha = 255
    private var lineOffset = 0.0f

    /** The line is being changed (a gesture goes on): the stamped outline moves along it on each draw. */
    var isActive = true

    private var faded = false

    /**
     * lineWidth comes from `access$300`.read(4.0f) before apply runs, so apply sees it and may
     * replace it.
     */
    init {
        lineWidth = `access$300`.read(4.0f)
        apply?.invoke(this)
    }

    fun isEnabledFlag(value: Boolean) {
        enabled = value
    }

    fun getPlacement(placement: LabelPlacement) {
        labelPlacement = placement
    }

    fun getLineColorValue(color: Int) {
        lineColor = color
    }

    fun getLabelColorValue(color: Int) {
        labelColor = color
    }

    fun getLineWidthValue(): Float {
        return lineWidth
    }

    /**
     * Invalidates only when the width really changes, so setting the same value repeatedly
     * triggers no redraw work.
     */
    fun getLineWidthValue(width: Float) {
        if (lineWidth != width) {
            lineWidth = width
            invalidate(false)
        }
    }

    fun getPathEffectValue(effect: PathEffect?) {
        pathEffect = effect
    }

    fun getStartLabelTypeValue(type: Int) {
        startLabelType = type
        invalidate(false)
    }

    fun getEndLabelTypeValue(type: Int) {
        endLabelType = type
        invalidate(false)
    }

    /**
     * Passes true to invalidate, unlike the other setters, because switching modes changes which
     * geometry drawItem uses.
     */
    fun useGeometryFlag(value: Boolean) {
        useGeometry = value
        invalidate(true)
    }

    fun drawStartMarkerFlag(value: Boolean) {
        drawStartMarker = value
    }

    fun drawEndMarkerFlag(value: Boolean) {
        drawEndMarker = value
    }

    fun hasHaloFlag(value: Boolean) {
        if (hasHalo != value) {
            hasHalo = value
            invalidate(false)
        }
    }

    fun setHaloWidth(width: Float) {
        haloWidth = width
        haloWidthIsDefault = false
    }

    /**
     * The path becomes the outline that drawItem stamps along the line; the absolute values keep a
     * negative advance or padding from reversing the spacing or the label offsets.
     */
    fun setCustomLabels(path: Path, advance: Float, padding: Float) {
        arrowOutline = path
        dashWidth = abs(advance)
        labelPadding = abs(padding)
        invalidate(false)
    }

    /** Draws the line at half its opacity. */
    fun setFaded(value: Boolean) {
        if (faded != value) {
            faded = value
            invalidate(false)
        }
    }

    /** Half the drawn line's width, in pixels. */
    fun radius(): Float = linePaint.getStrokeWidth() / 2.0f

    /** Where the line's sideways [setOffset] is measured from. */
    fun setAnchor(anchor: Anchor) {
        this.anchor = anchor
    }

    /** Opacity of the line, 0 to 255 (over its color's own). */
    fun setAlpha(alpha: Int) {
        lineAlpha = alpha
        invalidate(false)
    }

    /** Opacity of the line's outline (halo), 0 to 255 (over its color's own). */
    fun setOutlineAlpha(alpha: Int) {
        outlineAlpha = alpha
        invalidate(false)
    }

    /** Shift of the drawn line sideways (to the right of its direction), in pixels. */
    fun setOffset(offset: Float) {
        lineOffset = offset
        invalidate(false)
    }

    /**
     * Builds a point list from a to b and hands it to setPoints, so the same validation applies
     * and at least two points are always passed.
     */
    fun addSegment(a: TrackPoint, b: TrackPoint, interpolate: Boolean = false) {
        val trackPoints = ArrayList<TrackPoint>()
        trackPoints.add(a)
        if (interpolate) {
            // Longer segments are split into more intermediate points
            val distance = GeoMath.distance(a, b)
            // Example: a 50 km segment gives 3 steps, and with MEDIUM priority (ordinal 1) that
            // becomes 6; under 10 km with LOW it stays 1, so the loop below adds nothing.
            val steps = (if (distance < 10000.0) {
                1
            } else if (distance < 100000.0) {
                3
            } else if (distance < 1000_000.0) {
                10
            } else {
                25
            }) * (priority.ordinal + 1)
            // Compact mode caps the count at 5; the 6 from the example above becomes 5, so the
            // step length is a fifth of the distance.
            val min = if (AppSettings.isCompact()) Math.min(steps, 5) else steps
            val results = DoubleArray(2)
            GeoMath.computeDistanceAndBearing(a.latitude(), a.longitude(), b.latitude(), b.longitude(), results)
            val stepLength = (results[0] / min).toDouble()
            // Steps 1 to min minus 1 add the inner points (4 when min is 5), each placed
            // stepLength times step along results[1] from a; a null coordinate is skipped, so the
            // list may hold fewer points.
            for (step in 1 until min) {
                val coordinate = Geodesy.destinationPoint(a.longitude(), a.latitude(), stepLength * step, results[1], false)
                val point = if (coordinate != null) TrackPoint(GeometryConverter.toLocation2(coordinate)) else null
                if (point != null) {
                    trackPoints.add(point)
                }
            }
        }
        trackPoints.add(b)
        setPoints(trackPoints)
    }

    /**
     * Throws InvalidObjectException on fewer than two points or on any point that GeoMath.isValid
     * rejects, before anything is stored.
     */
    fun setPoints(list: List<TrackPoint>) {
        if (list.size < 2) {
            throw InvalidObjectException("Minimal number of locations: 2")
        }
        for (point in list) {
            if (!GeoMath.isValid(point)) {
                throw InvalidObjectException("Invalid location " + point.toString() + " detected")
            }
        }
        // Only the ends are copied here; label distance, bearing and times use these two points,
        // so inner points never change the label text.
        startPoint.copyFrom(list.first())
        endPoint.copyFrom(list.last())
        super.setLocations(list)
    }

    /**
     * Adds nothing, so feature queries over a rectangle never return this overlay.
     */
    override fun collectItems(list: MutableList<FeatureQuery.Entry>, rect: RectF, callback: MapObject.SelectionCallback) {}

    /**
     * True only when the start lies inside per LocationInterpolator.isInside against a and the end
     * against b.
     */
    fun isVisibleBetween(a: TrackPoint, b: TrackPoint): Boolean {
        return LocationInterpolator.isInside(this.startPoint, a, true) && LocationInterpolator.isInside(this.endPoint, b, true)
    }

    /**
     * Drops the cached label texts on every invalidate, so changed label types, points or settings
     * show on the next draw.
     */
    override fun invalidate(geometryChanged: Boolean) {
        super.invalidate(geometryChanged)
        clearLabels()
    }

    override fun drawOverlay(canvas: Canvas, transform: ViewportTransform) {
        // End markers are queued only in NORMAL measure mode.
        if (measureState().mode() == MeasureState.Mode.NORMAL) {
            drawMarkers()
        }
    }

    private fun drawMarkers() {
        if (!drawStartMarker && !drawEndMarker) {
            return
        }
        // No markers are added while an interaction is active.
        if (measureState().interaction().isActive()) {
            return
        }
        if (drawStartMarker) {
            // Marker positions are the projected first and last points plus origin, the same sum
            // updateGeometry uses outside geometry mode.
            measureState().addMarker(PositionMarker((origin[0] + xCoords[0]).toFloat(), (origin[1] + yCoords[0]).toFloat()))
        }
        if (drawEndMarker) {
            measureState().addMarker(PositionMarker((origin[0] + xCoords[xCoords.size - 1]).toFloat(), (origin[1] + yCoords[yCoords.size - 1]).toFloat()))
        }
    }

    /**
     * AUTO is resolved on each draw, so the placement can change as the viewport or the label path
     * length changes.
     */
    private fun currentLabelPlacement(): LabelPlacement {
        return if (labelPlacement == LabelPlacement.AUTO) {
            if (isNarrow()) LabelPlacement.CENTER else LabelPlacement.START_END
        } else labelPlacement
    }

    /**
     * Counts as narrow when the larger viewport side is under 500, or when the label path is
     * shorter than half the viewport size; AUTO then places the labels in the center.
     */
    private fun isNarrow(): Boolean {
        return Math.max(measureState().viewport().width(), measureState().viewport().height()) < 500.0 || this.labelPathLength < measureState().viewport().size() / 2
    }

    override fun drawItem(canvas: Canvas, width: Int, height: Int) {
        val placement = currentLabelPlacement()
        // Nothing is drawn when the overlay is hidden or updateGeometry finds no coordinates, for
        // example when no part of the line string meets the viewport.
        if (isVisible() && updateGeometry(placement)) {
            val outline = arrowOutline
            if (outline != null) {
                // A new effect is built each draw with the current phase; it replaces the effect
                // updateStyle set, and the halo keeps its old effect when hasHalo is false.
                val effect = PathDashPathEffect(outline, dashWidth + `access$300`.read(5.0f), dashPhase.toFloat(), PathDashPathEffect.Style.ROTATE)
                if (hasHalo) {
                    haloPaint.setPathEffect(effect)
                }
                linePaint.setPathEffect(effect)
                // Lowering the phase each draw shifts the stamps along the path; while isActive is
                // false the pattern stays still.
                if (isActive) dashPhase = dashPhase - 1
            }
            drawPath(canvas, linePath)
            if (placement == LabelPlacement.NO_LABEL) {
                return
            }
            val startText = labelText(startLabelType, 0)
            val endText = labelText(this.endLabelType, 1)
            // The two offsets put the labels on opposite sides of the line: half the stroke width
            // plus `access$300`.read(6.0f) and half the padding on one side, and on the other half
            // the stroke plus `access$300`.read(2.0f), the text size and half the padding.
            val startOffset = (-linePaint.getStrokeWidth()) / 2.0f - `access$300`.read(6.0f) - labelPadding / 2.0f
            val endOffset = linePaint.getStrokeWidth() / 2.0f + `access$300`.read(2.0f) + labelPaint.getTextSize() + labelPadding / 2.0f
            if (placement == LabelPlacement.CENTER) {
                drawLabel(canvas, startText, Paint.Align.CENTER, this.startLabelY, startOffset)
                drawLabel(canvas, endText, Paint.Align.CENTER, this.endLabelY, endOffset)
                return
            }
            // START_END and START draw both labels left-aligned from the label path's start; END
            // draws both right-aligned; CENTER has returned above, and AUTO never reaches here.
            if (placement != LabelPlacement.START_END && placement != LabelPlacement.START) {
                if (placement == LabelPlacement.START_END || placement == LabelPlacement.END) {
                    drawLabel(canvas, startText, Paint.Align.RIGHT, this.startLabelY, startOffset)
                    drawLabel(canvas, endText, Paint.Align.RIGHT, this.endLabelY, endOffset)
                    return
                }
            } else {
                drawLabel(canvas, startText, Paint.Align.LEFT, this.startLabelY, startOffset)
                drawLabel(canvas, endText, Paint.Align.LEFT, this.endLabelY, endOffset)
            }
        }
    }

    private fun drawPath(canvas: Canvas, path: Path) {
        if (enabled) {
            if (hasHalo) {
                canvas.drawPath(path, haloPaint)
            }
            canvas.drawPath(path, linePaint)
        }
    }

    /**
     * hOffset and vOffset are passed straight to MapObject.drawText along labelPath; the halo text
     * is drawn first so the main text lies on top.
     */
    private fun drawLabel(canvas: Canvas, text: String, align: Paint.Align, hOffset: Float, vOffset: Float) {
        // Labels longer than the available path are skipped
        if (text.isEmpty() || this.labelPathLength < labelPaint.measureText(text)) {
            return
        }
        if (hasHalo) {
            labelHaloPaint.setTextAlign(align)
            MapObject.drawText(canvas, text, labelPath, hOffset, vOffset, labelHaloPaint)
        }
        labelPaint.setTextAlign(align)
        MapObject.drawText(canvas, text, labelPath, hOffset, vOffset, labelPaint)
    }

    /**
     * Computes the text for one end from startPoint and endPoint; index 0 is the start cache and
     * index 1 the end cache, and any other index throws InvalidParameterException.
     */
    private fun labelText(type: Int, index: Int): String {
        val cached = if (index == 0) {
            cachedStartLabel
        } else if (index == 1) {
            cachedEndLabel
        } else {
            throw InvalidParameterException("Invalid index " + index + ", only [0, 1] are supported")
        }
        // A cached empty string also returns here, so an empty label is not recomputed until the
        // cache is cleared.
        if (cached != null) {
            return cached
        }
        var text: String? = ""
        if (labelPlacement != LabelPlacement.NO_LABEL) {
            if (type == 1) {
                val distance = GeoMath.distance(startPoint, endPoint)
                val format = DisplayFormatter.distance()
                text = format.format(distance, true)
            } else if (type == 2) {
                val elapsed = DisplayFormatter.normalize(startPoint.bearingTo(endPoint))
                text = DisplayFormatter.angleFormatter().format(elapsed, true)
            } else if (type == 3) {
                val locationSpeed = LocationProvider.averageSpeed(100)
                text = if (locationSpeed > 0.0) {
                    // Time left is distance over average speed times 1000 in milliseconds; for
                    // example, 1500 over 2.5 gives 600, so 600000 ms are added to the current time
                    // before formatting the clock. A speed of 0 or below gives "--:--".
                    val millis = (GeoMath.distance(startPoint, endPoint) / locationSpeed * 1000.0).toLong()
                    DisplayFormatter.formatClock(System.currentTimeMillis() + millis, false)
                } else {
                    "--:--"
                }
            } else if (type == 6) {
                val locationSpeed = LocationProvider.averageSpeed(100)
                if (locationSpeed > 0.0) {
                    val millis = (GeoMath.distance(startPoint, endPoint) / locationSpeed * 1000.0).toLong()
                    val clock = DisplayFormatter.formatClock(System.currentTimeMillis() + millis, false)
                    // Same time left as type 3, shown as the formatted duration, a slash and the
                    // arrival clock.
                    text = "${DisplayFormatter.formatDuration(millis, DisplayFormatter.TimeFormat.DYNAMIC)} / " + clock
                } else {
                    text = "--:--"
                }
            } else if (type == 5) {
                val locationSpeed = LocationProvider.averageSpeed(100)
                if (locationSpeed > 0.0) {
                    val millis = (GeoMath.distance(startPoint, endPoint) / locationSpeed * 1000.0).toLong()
                    text = DisplayFormatter.formatDuration(millis, DisplayFormatter.TimeFormat.DYNAMIC).toString()
                } else {
                    text = "--:--"
                }
            } else if (type == 4) {
                // Fills in altitudes for both ends first; when either end still has none, the text
                // stays empty.
                AltitudeFiller.fill(arrayOf<TrackPoint>(startPoint, endPoint))
                if (startPoint.hasAltitude() && this.endPoint.hasAltitude()) {
                    val difference = this.endPoint.altitude() - startPoint.altitude()
                    val formatted = DisplayFormatter.altitudeFormatter().format(difference, true)
                    val signed = if (difference > 0.0) "+" + formatted else formatted
                    val distance = GeoMath.distance(startPoint, endPoint)
                    // The "+" is added only for a positive difference; the slope is difference
                    // over distance, so a 30 rise over 1000 passes 0.03 to slopeFormat.
                    text = signed + " / " + DisplayFormatter.slopeFormat.format(difference / distance)
                }
            } else if (type == 10) {
                text = customStartLabel
            } else if (type == 11) {
                text = customEndLabel
            }
        }
        // A null custom label is stored as null, so types 10 and 11 are looked up again on each
        // call until a text is set.
        if (index == 0) {
            cachedStartLabel = text
        } else if (index == 1) {
            cachedEndLabel = text
        }
        return text ?: ""
    }

    private fun clearLabels() {
        cachedStartLabel = null
        cachedEndLabel = null
    }

    /**
     * In geometry mode appends the point to lineGeometry, which prepare must have built first;
     * otherwise the non-null assertion throws. The other parameters are not used.
     */
    override fun setLineGeometry(x: Float, y: Float, isLast: Boolean) {
        if (useGeometry) {
            val roadMapPoint = GeometryPoint(Coordinate(x.toDouble(), y.toDouble()))
            lineGeometry = CoordinateConverter().createLineString(lineGeometry!!.coordinates() + roadMapPoint.coordinate()!!)
        }
    }

    /**
     * Returns true once drawSegments has rebuilt the paths from either source; returns false when
     * there is no viewport geometry, the intersection is empty, or the array sizes differ.
     */
    private fun updateGeometry(placement: LabelPlacement): Boolean {
        var xs: DoubleArray? = null
        val ys: DoubleArray?
        if (useGeometry) {
            // The line string is clipped to the viewport geometry, so only its visible part
            // becomes the drawn path.
            val geometries = lineGeometry!!.intersection(MapObject.viewportGeometry ?: return false)
            if (!geometries.isEmpty()) {
                val roadMapPointArray = geometries.coordinates()
                xs = DoubleArray(roadMapPointArray.size)
                ys = DoubleArray(roadMapPointArray.size)
                for (i in roadMapPointArray.indices) {
                    xs[i] = roadMapPointArray[i].x
                    ys[i] = roadMapPointArray[i].y
                }
            } else {
                ys = null
            }
        } else {
            // Without geometry the projected coordinates are relative to origin, so origin is
            // added to get drawable positions.
            xs = DoubleArray(xCoords.size)
            ys = DoubleArray(yCoords.size)
            for (i in xCoords.indices) {
                xs[i] = origin[0] + xCoords[i]
                ys[i] = origin[1] + yCoords[i]
            }
        }
        if (xs != null) {
            if (xs.size == ys!!.size) {
                drawSegments(placement, xs, ys)
                return true
            }
        }
        return false
    }

    /**
     * The arrays are shifted in place before both paths are built, so the line and its labels move
     * together.
     */
    private fun drawSegments(placement: LabelPlacement, xs: DoubleArray, ys: DoubleArray) {
        var last = xs.size
        shiftSideways(xs, ys)
        linePath.reset()
        linePath.moveTo(xs[0].toFloat(), ys[0].toFloat())
        for (i in 1 until last) {
            linePath.lineTo(xs[i].toFloat(), ys[i].toFloat())
        }
        if (placement == LabelPlacement.NO_LABEL) {
            return
        }
        last--
        // The label path runs in the direction that keeps the text upright
        val angle = (180.0 - atan2(xs[last] - xs[0], ys[last] - ys[0]) * 57.29577951308232 - measureState().viewport().rotation()).toFloat()
        val forward = DisplayFormatter.normalize(angle) <= 180.0f
        val startX = if (forward) xs[0] else xs[last]
        val startY = if (forward) ys[0] else ys[last]
        val endX = if (forward) xs[last] else xs[0]
        val endY = if (forward) ys[last] else ys[0]
        val dx = endX - startX
        val dy = endY - startY
        val length = sqrt(dx * dx + dy * dy)
        val unitX = dx / length
        val unitY = dy / length
        val margin = labelMargin
        // The line must be at least twice the margin plus `access$300`.read(50.0f) long; a shorter
        // line gets labelPathLength 0 and keeps its old labelPath.
        val minLength = (margin shl 1).toFloat()
        if (length < minLength + `access$300`.read(50.0f)) {
            this.labelPathLength = 0
            return
        }
        val marginLength = margin.toDouble()
        val offsetX = unitX * marginLength
        val fromX = startX + offsetX
        val offsetY = marginLength * unitY
        val fromY = startY + offsetY
        val toX = endX - offsetX
        val toY = endY - offsetY
        labelPath.reset()
        labelPath.moveTo(fromX.toFloat(), fromY.toFloat())
        labelPath.lineTo(toX.toFloat(), toY.toFloat())
        // The path is trimmed by the margin at each end; with a margin of 8, a 200 long line
        // leaves a label path of 184.
        this.labelPathLength = sqrt((fromX - toX).pow(2.0) + (fromY - toY).pow(2.0)).toInt()
    }

    /**
     * Moves the points by [lineOffset] pixels at a right angle to the line's direction (its first
     * to its last point), measured from the line's [anchor] (its center).
     */
    private fun shiftSideways(xs: DoubleArray, ys: DoubleArray) {
        val dx = xs[xs.size - 1] - xs[0]
        val dy = ys[ys.size - 1] - ys[0]
        val length = sqrt(dx * dx + dy * dy)
        // Nothing moves for a zero offset, for a line whose first and last points coincide (no
        // direction), or for an anchor other than CENTER.
        if (lineOffset == 0.0f || length == 0.0 || anchor != Anchor.CENTER) {
            return
        }
        for (i in xs.indices) {
            xs[i] -= dy / length * lineOffset
            ys[i] += dx / length * lineOffset
        }
    }

    /**
     * Paints are styled before projection, so a failed projection returns false with the styles
     * updated but with no new geometry and the label caches left as they were.
     */
    override fun prepare(): Boolean {
        updateStyle()
        val projected = projectPoints()
        if (!projected) {
            return projected
        }
        // The line string is built from the projected coordinates without origin, and
        // setLineGeometry can then extend it point by point.
        if (useGeometry) {
            val length = xCoords.size
            val roadMapPointArr = arrayOfNulls<Coordinate>(length)
            var i = 0
            while (i < length) {
                roadMapPointArr[i] = Coordinate(xCoords[i], yCoords[i])
                i++
            }
            lineGeometry = CoordinateConverter().createLineString(roadMapPointArr.requireNoNulls())
        }
        clearLabels()
        return projected
    }

    /**
     * Rebuilds the paints from the current color, width, alpha, fade and effect settings, in that
     * order, so each later step works on the result of the earlier ones.
     */
    private fun updateStyle() {
        // The first styling applies 14 and clears the default flag, so this branch runs at most
        // once per overlay.
        if (haloWidthIsDefault) {
            setHaloWidth(14.0f)
        }
        PaintStyles.applyLine(linePaint, haloPaint, lineColor, labelColor, measureState().viewport().scale() * lineWidth)
        // The style's alpha is scaled by the setting: for example, 200 with lineAlpha 128 gives
        // 200 times 128 over 255, which is 100 in integer math, and fading then halves that to 50.
        linePaint.alpha = linePaint.alpha * lineAlpha / 255
        haloPaint.alpha = haloPaint.alpha * outlineAlpha / 255
        if (faded) {
            linePaint.alpha = linePaint.alpha / 2
            haloPaint.alpha = haloPaint.alpha / 2
        }
        // With no effect set, both paints are cleared, so an effect from an earlier style or draw
        // does not remain.
        if (pathEffect != null) {
            linePaint.setPathEffect(pathEffect)
            haloPaint.setPathEffect(pathEffect)
        } else {
            linePaint.setPathEffect(null)
            haloPaint.setPathEffect(null)
        }
        PaintStyles.applyText(labelPaint, labelHaloPaint, lineColor, labelColor)
        LabelStyles.applyHaloWidth(labelPaint, labelHaloPaint, haloWidth)
    }

    /**
     * AUTO is never drawn as such; currentLabelPlacement turns it into CENTER or START_END.
     */
    enum class LabelPlacement {
        NO_LABEL,
        START,
        END,
        START_END,
        CENTER,
        AUTO
    }

    /** Where the line lies against its points: [CENTER], centred on them. */
    enum class Anchor {
        CENTER
    }

    /**
     * Only the ordinal is used, as a step multiplier in addSegment: LOW 1, MEDIUM 2, HIGH 3.
     */
    enum class Priority {
        LOW,
        MEDIUM,
        HIGH
    }

    // Magnified view of the map around a route end point
    private inner class PositionMarker internal constructor(private val x: Float, private val y: Float) : MeasureState.Marker {
        override fun needsBitmap(): Boolean {
            return true
        }

        /**
         * needsBitmap is true and the bitmap is asserted non-null, so the caller must pass one.
         */
        override fun draw(canvas: Canvas, bitmap: Bitmap?) {
            val screen = measureState().projection().toScreen(x, y)
            val screenX = screen[0]
            val screenY = screen[1]
            val radius = `access$300`.read(40.0f).toInt()
            canvas.save()
            // The circle's center is placed two radii above the point, so the magnifier does not
            // cover the point it shows.
            canvas.translate(screenX, screenY - ((radius shl 1).toFloat()))
            canvas.save()
            val path = Path()
            path.addCircle(0.0f, 0.0f, radius.toFloat(), Path.Direction.CW)
            canvas.clipPath(path)
            canvas.drawColor(ThemeColors.backgroundColor())
            // Scaling by 2.5 about the center, then drawing the bitmap at minus the screen
            // position, puts the bitmap pixel at the point exactly on the circle's center,
            // magnified 2.5 times.
            canvas.scale(2.5f, 2.5f, 0.0f, 0.0f)
            canvas.drawBitmap(bitmap!!, -screenX, -screenY, PaintStyles.bitmapPaint())
            // The clip is restored before the ring and cross are drawn, so those strokes are not
            // cut by the circle clip; each cross arm runs from minus to plus the radius divided by
            // 2.5.
            canvas.restore()
            canvas.drawCircle(0.0f, 0.0f, radius.toFloat(), LabelStyles.markerPaint())
            canvas.drawLine(-radius / 2.5f, 0.0f, radius.toFloat() / 2.5f, 0.0f, LabelStyles.markerPaint())
            canvas.drawLine(0.0f, -radius / 2.5f, 0.0f, radius.toFloat() / 2.5f, LabelStyles.markerPaint())
            canvas.restore()
        }
    }

    companion object {
        const val LABEL_MARGIN_DP = 8
        /**
         * Pixel margin trimmed from each end of the label path by drawSegments; computed once from
         * `access$300`.read(8.0f) and truncated to an int.
         */
        private val labelMargin = `access$300`.read(8.0f).toInt()
    }

    /** Takes what a route overlay made by RenderUtils.createRouteOverlay gives; set with [setReceiver]. */
    interface Receiver

    private var receiver: Receiver? = null

    /** The line shows a planned route (the route planner's), not a route between two points. */
    var isPlan: Boolean = false
        private set

    private var firstExecutor: java.util.concurrent.Executor? = null

    private var executor: java.util.concurrent.Executor? = null

    /** Colour of the line (as [getLineColorValue]). */
    fun setColor(color: Int) {
        getLineColorValue(color)
    }

    fun setReceiver(receiver: Receiver) {
        this.receiver = receiver
    }

    /** Marks the line as a planned route ([isPlan]). */
    fun setFlag(plan: Boolean) {
        isPlan = plan
    }

    /** Executor of the overlay's first work. */
    fun setFirstExecutor(executor: java.util.concurrent.Executor) {
        firstExecutor = executor
    }

    /** Executor of the overlay's later work. */
    fun setExecutor(executor: java.util.concurrent.Executor) {
        this.executor = executor
    }
}
