/*
 * Draws map track lines using a LineStyle's colors, widths and dash or stamp patterns, and builds
 * a short text description of that style. drawTrack wraps one path in a list for drawTracks.
 * drawTracks first sets up the shared companion Paints through applyStroke, applyPattern (which
 * calls applyEffect) and applyOutline, then walks the paths and draws the clip fill, outline,
 * stroke and pattern in that order. Every width comes from baseWidth, so widths follow the current
 * map scale and zoom. describe uses labels to add the color mode's value range, then the width
 * with its unit.
 */
package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.PathEffect
import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import o.LineStyle.Pattern
import app.Logger4
import app.TextChecks
import o.ExtractorFactory.ElementMapExtractor as ValueFormatter

/**
 * Holds one LineStyle. The companion Paints are shared by every painter, so each draw rewrites
 * their style, color, width and effect before using them.
 */
class TrackPathPainter(val lineStyle: LineStyle) {
    
    /**
     * Pixel width for the map content held by AppContext, looked up on every call so it follows
     * the current scale and zoom.
     */
    private fun baseWidth(): Float {
        val mapContent = AppContext.mapContent()
        return widthPixels(mapContent)
    }
    
    /**
     * Converts the style width to screen pixels, then scales it by the map's zoomFactor. PIXELS
     * widths go through a reflective static read call, and METRES widths are divided by the center
     * controller's metersPerPixel.
     */
    fun widthPixels(mapContent: MapContent): Float {
        val width = lineStyle.width
        val multiplier = when (lineStyle.unit) {
            LineStyle.Units.PIXELS -> try {
                // The class and its read method are looked up by name on every call. On failure,
                // the cause is rethrown instead of the reflective wrapper, so callers see the
                // method's own exception.
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, width) as Float
            }
            catch (e: Throwable) {
                throw e.cause ?: e
            }
            // For example, a width of 2 with metersPerPixel 0.5 and zoomFactor 2 returns 2 / 0.5 ×
            // 2 = 8.
            LineStyle.Units.METRES -> width / mapContent.getCenterController().metersPerPixel
        }
        // zoomFactor applies to both units, so a PIXELS width also grows with zoom.
        return multiplier * mapContent.zoomFactor
    }
    
    /** Style the line is drawn with (the preview swaps its [LineStyle.state]). */
    fun drawStyle(): LineStyle = lineStyle

    /** Draws the line along [trackPath] on [canvas], as [drawTrack]. */
    fun drawOn(canvas: Canvas, trackPath: TrackPath) = drawTrack(canvas, trackPath)

    /** Draws the line along [trackPath] on [canvas], as [drawTrack]. */
    fun draw(canvas: Canvas, trackPath: TrackPath) = drawTrack(canvas, trackPath)

    /** Appends the description of the style to [builder], as [describe]. */
    fun appendText(builder: SpannableStringBuilder): CharSequence = describe(builder)

    /**
     * Sets the caller's paint to fill with the style's fillColor. Unlike the line paints, this
     * Paint belongs to the caller.
     */
    fun applyFill(fillPaint: Paint) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = lineStyle.fillColor
    }
    
    /**
     * Single-path entry with no marks layer and no selection, so markers stay off, metersPerPixel
     * stays UNSET and the path counts as visible.
     */
    fun drawTrack(canvas: Canvas, trackPath: TrackPath) {
        val list = ArrayList<TrackPath>()
        list.add(trackPath)
        drawTracks(canvas, null, list, null)
    }
    
    /**
     * Paints every path in list as one continuous line. Lengths add up across paths, so pattern
     * skipping and text spacing carry over from one path to the next. trackMarksLayer supplies
     * visibility, marker state, scale and marker dots, and selection can force the pattern pass.
     */
    fun drawTracks(canvas: Canvas, trackMarksLayer: TrackMarksLayer?, list: List<TrackPath>, selection: TrackGuide?) {
        // Markers count only when the layer exists, reports both hasMarkers and hasMarkerPoints,
        // and the HardwareButtonPrefs setting is enabled.
        var hasMarkers = trackMarksLayer != null && trackMarksLayer.hasMarkers && trackMarksLayer.hasMarkerPoints
        if (!HardwareButtonPrefs.enabled.currentValue()) {
            hasMarkers = false
        }
        val hasStroke = lineStyle.hasStroke
        var usePattern = usePattern(hasMarkers)
        // An outline is drawn only under a solid stroked line.
        val hasOutline = hasStroke && lineStyle.isSolid
        val isClipped = lineStyle.isClipped
        // An active selection forces the pattern pass, even for clipped styles where usePattern()
        // would return false.
        if (selection != null && selection.isActive()) {
            usePattern = true
        }
        // UNSET when there is no layer, so applyEffect then never takes its early return.
        val metersPerPixel = trackMarksLayer?.mapContent?.getCenterController()?.metersPerPixel ?: FloatDefaults.UNSET
        // Paints are set up once for the whole list. Inside the loop, only their color is changed
        // per path.
        if (hasStroke) {
            applyStroke(strokePaint, hasMarkers)
        }
        if (usePattern) {
            applyPattern(highlightPaint, hasMarkers, metersPerPixel)
        }
        if (hasOutline) {
            applyOutline(outlinePaint, hasMarkers)
        }
        // Paths shorter than this, starting close after the last patterned path, get no pattern
        // pass (see below).
        val minPatternGap = baseWidth() * 3.0f
        val textSpacing = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 300.0f) as Float
        }
        catch (e: Throwable) {
            throw e.cause ?: e
        }
        val size = list.size
        // total length of the paths drawn so far
        var drawnLength = 0.0f
        var textOffset = 0.0f
        var lastPatternStart = 0.0f
        var anyVisible = false
        for (n in 0..size - 1) {
            val trackPath = list.get(n)
            val length = trackPath.length
            val isVisible = if (trackMarksLayer == null) true else trackMarksLayer.isVisible(trackPath.track.key, true)
            var drawPattern = usePattern
            if (drawPattern) {
                // A pattern pass is skipped for a path shorter than minPatternGap that starts within minPatternGap of
                // the last path that got one. lastPatternStart keeps the start of that last patterned path.
                if (drawnLength != 0.0f && length < minPatternGap && lastPatternStart + minPatternGap > drawnLength) {
                    drawPattern = false
                }
                else {
                    // Example with minPatternGap 12 and lengths 5, 5, 20: the first path is
                    // patterned (drawnLength 0). The second is skipped (5 < 12 and 0 + 12 > 5).
                    // The third is patterned because 20 is not below 12, which sets
                    // lastPatternStart to 10.
                    lastPatternStart = drawnLength
                }
            }
            if (isVisible) {
                // Clipped styles fill the inside of the path. restore removes the clip again, so
                // the strokes drawn next are not limited to the interior.
                if (isClipped) {
                    canvas.save()
                    canvas.clipPath(trackPath.path)
                    // This contrast check uses the layer's hasMarkers and the preference but not
                    // hasMarkerPoints, unlike hasMarkers above.
                    if (trackMarksLayer != null && trackMarksLayer.hasMarkers && HardwareButtonPrefs.enabled.currentValue()) {
                        canvas.drawColor(ColorTools.contrastColor(lineStyle.fillColor))
                    }
                    else {
                        canvas.drawColor(lineStyle.fillColor)
                    }
                    canvas.restore()
                }
                // A non-zero track color replaces the configured color on whichever paint carries
                // the line.
                if (hasStroke) {
                    applyColor(trackPath, strokePaint)
                }
                else if (usePattern) {
                    applyColor(trackPath, highlightPaint)
                }
                // The outline goes first so the narrower stroke covers its middle and leaves a
                // rim. The pattern goes last, on top.
                if (hasOutline) {
                    canvas.drawPath(trackPath.path, outlinePaint)
                }
                if (hasStroke) {
                    canvas.drawPath(trackPath.path, strokePaint)
                }
                if (drawPattern) {
                    canvas.drawPath(trackPath.path, highlightPaint)
                }
                // Text is placed every textSpacing along the summed length. Example with spacing
                // 100 and a first path of length 250: offsets 0 and 100 give positions 50 and 150,
                // then 300 is not below 250 and the loop stops. On a next path of length 100,
                // offset 200 gives position 0, which is skipped, and 300 ends the loop.
                if (textPaint != null) {
                    while (true) {
                        val nextTextOffset = textOffset + textSpacing
                        if (!(nextTextOffset < drawnLength + length)) {
                            break
                        }
                        // Converts the running offset into a distance from this path's own start.
                        val textPosition = textOffset + textSpacing / 2.0f - drawnLength
                        // Positions at or before this path's start are skipped rather than drawn
                        // at a negative offset.
                        if (textPosition > 0.0f) {
                            val path = trackPath.path
                            val textDrop = try {
                                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 8.0f) as Float
                            }
                            catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            canvas.drawTextOnPath("test", path, textPosition, textDrop, textPaint)
                        }
                        textOffset = nextTextOffset
                    }
                }
                anyVisible = true
            }
            // Hidden paths still add their length, so patterns and text on later paths keep their
            // spacing.
            drawnLength += length.toFloat()
        }
        // When nothing else would mark the line (no stroke, no pattern, no clip fill), the layer's
        // marker points are drawn as small dots with strokePaint.
        if (anyVisible && trackMarksLayer != null && !hasStroke && !usePattern && !isClipped) {
            val dotRadius = try {
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 1.0f) as Float
            }
            catch (e: Throwable) {
                throw e.cause ?: e
            }
            // markerX and markerY are read with the same index, so markerY needs at least as many
            // entries as markerX.
            for (index in 0..trackMarksLayer.markerX.size - 1) {
                canvas.drawCircle(trackMarksLayer.markerX.get(index).toFloat(), trackMarksLayer.markerY.get(index).toFloat(), dotRadius, strokePaint)
            }
        }
    }
    
    /**
     * Clipped styles get no pattern here. Otherwise, a patterned style or active markers turn the
     * pattern pass on.
     */
    private fun usePattern(hasMarkers: Boolean): Boolean {
        return !lineStyle.isClipped && (lineStyle.isPatterned || hasMarkers)
    }
    
    /**
     * Color 0 leaves the paint unchanged. Solid styles are forced opaque. Other styles keep the
     * alpha the paint had before, so alpha 128 with an opaque red track color gives red at 128.
     */
    private fun applyColor(trackPath: TrackPath, paint: Paint) {
        val color = trackPath.color
        if (color != 0) {
            val color2 = paint.color
            paint.color = color
            if (lineStyle.isSolid) {
                paint.alpha = 255
            }
            else {
                paint.alpha = Color.alpha(color2)
            }
        }
    }
    
    /**
     * Markers switch to the contrast of lineColor. The stroke is never thinner than 1 pixel.
     */
    fun applyStroke(paint: Paint, hasMarkers: Boolean) {
        paint.style = Paint.Style.STROKE
        if (!hasMarkers) {
            paint.color = lineStyle.lineColor
        }
        else {
            paint.color = ColorTools.contrastColor(lineStyle.lineColor)
        }
        val width = baseWidth()
        paint.strokeWidth = if (width < 1.0f) 1.0f else width
    }
    
    /**
     * Patterned styles use selectedColor, or its contrast with markers, and their own pattern. A
     * pattern forced only by markers or a selection draws ARROW_1 in lineColor instead.
     */
    private fun applyPattern(paint: Paint, hasMarkers: Boolean, metersPerPixel: Float) {
        paint.style = Paint.Style.STROKE
        val pattern: Pattern
        if (lineStyle.isPatterned) {
            if (!hasMarkers) {
                paint.color = lineStyle.selectedColor
            }
            else {
                paint.color = ColorTools.contrastColor(lineStyle.selectedColor)
            }
            pattern = lineStyle.pattern
        }
        else {
            paint.color = lineStyle.lineColor
            pattern = Pattern.ARROW_1
        }
        val width = baseWidth()
        paint.strokeWidth = if (width < 1.0f) 1.0f else width
        applyEffect(paint, pattern, hasMarkers, metersPerPixel)
    }
    
    /**
     * Outline color follows the same marker contrast rule as the stroke.
     */
    private fun applyOutline(paint: Paint, hasMarkers: Boolean) {
        paint.style = Paint.Style.STROKE
        if (!hasMarkers) {
            paint.color = lineStyle.outlineColor
        }
        else {
            paint.color = ColorTools.contrastColor(lineStyle.outlineColor)
        }
        val width = baseWidth()
        var strokeWidth = width
        if (width < 1.0f) {
            strokeWidth = 1.0f
        }
        // The extra width from the reflective read makes the outline wider than the stroke, so it
        // shows on both sides.
        val extraWidth = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 3.0f) as Float
        }
        catch (e: Throwable) {
            throw e.cause ?: e
        }
        paint.strokeWidth = strokeWidth + extraWidth
    }
    
    /**
     * Builds the dash or stamp effect for pattern, with every size derived from the current base
     * width.
     */
    private fun applyEffect(paint: Paint, pattern: Pattern, hasMarkers: Boolean, metersPerPixel: Float) {
        // At scales above 30 metres per pixel, this returns without touching the paint, so its
        // current pathEffect stays.
        if (metersPerPixel != FloatDefaults.UNSET && metersPerPixel > 30.0f) {
            return
        }
        val baseWidth = baseWidth()
        val halfWidth = baseWidth / 2.0f
        val doubleWidth = baseWidth * 2.0f
        val tripleWidth = baseWidth * 3.0f
        // With markers, the fixed Dimensions.gapSize spaces stamped shapes. Otherwise the gap is
        // three widths.
        val gap = if (hasMarkers) {
            Dimensions.gapSize.toFloat()
        }
        else {
            tripleWidth
        }
        var pathEffect: PathEffect? = null
        when (pattern) {
            // With baseWidth 4, doubleWidth = 8 and tripleWidth = 12, so DASHED_1 is 8 on / 8 off and DASHED_2 is 12
            // on / 8 off.
            Pattern.DASHED_1 -> pathEffect = DashPathEffect(floatArrayOf(doubleWidth, doubleWidth), 0.0f)
            Pattern.DASHED_2 -> pathEffect = DashPathEffect(floatArrayOf(tripleWidth, doubleWidth), 0.0f)
            Pattern.DASHED_3 -> pathEffect = DashPathEffect(floatArrayOf(4.0f * baseWidth, doubleWidth), 0.0f)
            // The SPECIAL patterns alternate long and short dashes. With baseWidth 4, SPECIAL_1 is
            // 8 on, 8 off, 4 on, 8 off.
            Pattern.SPECIAL_1 -> pathEffect = DashPathEffect(floatArrayOf(doubleWidth, doubleWidth, baseWidth, doubleWidth), 0.0f)
            Pattern.SPECIAL_2 -> pathEffect = DashPathEffect(floatArrayOf(tripleWidth, doubleWidth, baseWidth, doubleWidth), 0.0f)
            Pattern.SPECIAL_3 -> pathEffect = DashPathEffect(floatArrayOf(tripleWidth, doubleWidth, baseWidth, doubleWidth, baseWidth, doubleWidth), 0.0f)
            Pattern.ARROW_1 -> {
                // The shape spans 4 × halfWidth (twice the width) along x. The advance adds the gap, so
                // arrows never overlap. ROTATE turns each stamp to the path direction.
                val path = Path()
                path.moveTo(-2.0f * halfWidth, -1.0f * halfWidth)
                path.lineTo(2.0f * halfWidth, 0.0f)
                path.lineTo(-2.0f * halfWidth, halfWidth)
                pathEffect = PathDashPathEffect(path, 4.0f * halfWidth + gap, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            // A chevron one width long, stamped every width plus a third of the gap, so its shapes
            // sit closer together than the other arrows.
            Pattern.ARROW_2 -> {
                val path = Path()
                path.moveTo(-1.0f * halfWidth, -1.0f * halfWidth)
                path.lineTo(0.0f, -1.0f * halfWidth)
                path.lineTo(halfWidth, 0.0f)
                path.lineTo(0.0f, halfWidth)
                path.lineTo(-1.0f * halfWidth, halfWidth)
                path.lineTo(0.0f, 0.0f)
                path.lineTo(-1.0f * halfWidth, -1.0f * halfWidth)
                pathEffect = PathDashPathEffect(path, 2.0f * halfWidth + gap / 3.0f, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            // An arrow with a shaft: the head reaches ±2 × halfWidth across, the shaft ±halfWidth,
            // and the shape spans 4 × halfWidth along the path.
            Pattern.ARROW_3 -> {
                val path = Path()
                path.moveTo(2.0f * halfWidth, 0.0f)
                path.lineTo(0.0f, -2.0f * halfWidth)
                path.lineTo(0.0f, -1.0f * halfWidth)
                path.lineTo(-2.0f * halfWidth, -1.0f * halfWidth)
                path.lineTo(-2.0f * halfWidth, halfWidth)
                path.lineTo(0.0f, halfWidth)
                path.lineTo(0.0f, 2.0f * halfWidth)
                path.lineTo(2.0f * halfWidth, 0.0f)
                pathEffect = PathDashPathEffect(path, 4.0f * halfWidth + gap, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            // An X-shaped outline inside a 4 × halfWidth square, stamped with the same advance as
            // ARROW_1.
            Pattern.CROSS_1 -> {
                val path = Path()
                path.moveTo(-2.0f * halfWidth, -1.0f * halfWidth)
                path.lineTo(-1.0f * halfWidth, -2.0f * halfWidth)
                path.lineTo(0.0f, -1.0f * halfWidth)
                path.lineTo(halfWidth, -2.0f * halfWidth)
                path.lineTo(2.0f * halfWidth, -1.0f * halfWidth)
                path.lineTo(halfWidth, 0.0f)
                path.lineTo(2.0f * halfWidth, halfWidth)
                path.lineTo(halfWidth, 2.0f * halfWidth)
                path.lineTo(0.0f, halfWidth)
                path.lineTo(-1.0f * halfWidth, 2.0f * halfWidth)
                path.lineTo(-2.0f * halfWidth, halfWidth)
                path.lineTo(-1.0f * halfWidth, 0.0f)
                path.lineTo(-2.0f * halfWidth, -1.0f * halfWidth)
                pathEffect = PathDashPathEffect(path, 4.0f * halfWidth + gap, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            // A thinner X in the same square: its arms meet at ±0.5 × halfWidth instead of
            // ±halfWidth.
            Pattern.CROSS_2 -> {
                val path = Path()
                path.moveTo(-2.0f * halfWidth, -1.5f * halfWidth)
                path.lineTo(-1.5f * halfWidth, -2.0f * halfWidth)
                path.lineTo(0.0f, -0.5f * halfWidth)
                path.lineTo(1.5f * halfWidth, -2.0f * halfWidth)
                path.lineTo(2.0f * halfWidth, -1.5f * halfWidth)
                path.lineTo(halfWidth * 0.5f, 0.0f)
                path.lineTo(2.0f * halfWidth, 1.5f * halfWidth)
                path.lineTo(1.5f * halfWidth, 2.0f * halfWidth)
                path.lineTo(0.0f, halfWidth * 0.5f)
                path.lineTo(-1.5f * halfWidth, 2.0f * halfWidth)
                path.lineTo(-2.0f * halfWidth, 1.5f * halfWidth)
                path.lineTo(-0.5f * halfWidth, 0.0f)
                path.lineTo(-2.0f * halfWidth, -1.5f * halfWidth)
                pathEffect = PathDashPathEffect(path, 4.0f * halfWidth + gap, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            // Dashes and gaps both one width long.
            Pattern.DOTTED -> pathEffect = DashPathEffect(floatArrayOf(baseWidth, baseWidth), 0.0f)
            else -> pathEffect = null
        }
        // A null effect clears any effect left on the shared paint by earlier draws.
        paint.pathEffect = pathEffect
    }
    
    /**
     * Returns title, minimum, maximum and value formatter, in that order. For modes other than
     * BY_ALTITUDE and BY_SLOPE, all four are null.
     */
    fun labels(): Array<Any?> {
        var title: CharSequence? = null
        var minLabel: CharSequence? = null
        var maxLabel: CharSequence? = null
        var valueFormatter: ValueFormatter? = null
        when (lineStyle.mode) {
            LineStyle.Mode.BY_ALTITUDE -> {
                title = LineStyle.altitudeTitle
                minLabel = LineStyle.altitudeMin
                maxLabel = LineStyle.altitudeMax
                valueFormatter = DisplayFormatter.altitudeFormat
            }
            LineStyle.Mode.BY_SLOPE -> {
                title = LineStyle.slopeTitle
                minLabel = LineStyle.slopeMin
                maxLabel = LineStyle.slopeMax
                valueFormatter = DisplayFormatter.slopeFormat
            }
            else -> {}
        }
        return arrayOf(title, minLabel, maxLabel, valueFormatter)
    }
    
    /**
     * Appends to the builder and returns the same builder. Each part is preceded by " | " only if
     * the builder already has text.
     */
    fun describe(spannableStringBuilder: SpannableStringBuilder): CharSequence {
        val hasStroke = lineStyle.hasStroke
        // A style with no stroke, pattern or clip fill is described only by the style_not_defined
        // text.
        if (!hasStroke && !lineStyle.isPatterned && !lineStyle.isClipped) {
            if (spannableStringBuilder.length > 0) {
                spannableStringBuilder.append(" | ")
            }
            spannableStringBuilder.append(ResourceUtils.get(R.string.style_not_defined))
        }
        else {
            if (lineStyle.mode != LineStyle.Mode.SIMPLE) {
                if (spannableStringBuilder.length > 0) {
                    spannableStringBuilder.append(" | ")
                }
                spannableStringBuilder.append(LineModeNames.title(lineStyle.mode))
                val labels = labels()
                // The range is added only when the title is non-empty and its normalized text
                // passes NumberParser.isValid.
                if (labels[0] != null && TextChecks.isNotEmpty(labels[0].toString()) && NumberParser.isValid(lineStyle.normalize(labels[0].toString()))) {
                    var hasLimit = false
                    val range = SpannableStringBuilder()
                    // labels is called only for non-SIMPLE modes. If that mode is neither altitude
                    // nor slope, index 1 is null and becomes the text "null" here.
                    var minText = lineStyle.normalize(labels[1].toString())
                    if (TextChecks.isNotEmpty(minText)) {
                        hasLimit = true
                        var min = NumberParser.parseDouble(minText)
                        // Slope limits are divided by 100 before formatting, so a stored 15
                        // reaches the formatter as 0.15.
                        if (lineStyle.mode === LineStyle.Mode.BY_SLOPE) {
                            min /= 100.0
                        }
                        (labels[3] as ValueFormatter?)!!.appendTo(min, range)
                    }
                    else {
                        range.append(ResourceUtils.get(R.string.edit_field_min_value))
                    }
                    var maxText = lineStyle.normalize(labels[2].toString())
                    range.append(" - ")
                    if (TextChecks.isNotEmpty(maxText)) {
                        var max = NumberParser.parseDouble(maxText)
                        if (lineStyle.mode === LineStyle.Mode.BY_SLOPE) {
                            max /= 100.0
                        }
                        (labels[3] as ValueFormatter?)!!.appendTo(max, range)
                        hasLimit = true
                    }
                    else {
                        range.append(ResourceUtils.get(R.string.edit_field_max_value))
                    }
                    // The parentheses appear when at least one limit is set. A missing side shows
                    // the min or max placeholder text.
                    if (hasLimit) {
                        spannableStringBuilder.append(" (").append(range).append(")")
                    }
                }
            }
            if (spannableStringBuilder.length > 0) {
                spannableStringBuilder.append(" | ")
            }
            // Width is written with no decimals, followed by m for METRES and px otherwise.
            spannableStringBuilder.append(DisplayFormatter.write(lineStyle.width, maxDecimals = 0)).append(" ")
            spannableStringBuilder.append(if (lineStyle.unit == LineStyle.Units.METRES) "m" else "px")
        }
        return spannableStringBuilder
    }
    
    companion object {
        /**
         * Drawn text along paths is attempted only while this paint is non-null.
         */
        private val textPaint: Paint? = null
        /**
         * Flag 1 is Paint.ANTI_ALIAS_FLAG. All painters share this paint.
         */
        private val strokePaint = Paint(1).apply {
            this.style = Paint.Style.STROKE
        }
        private val highlightPaint = Paint(1).apply {
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 0.0f
        }
        private val selectedPaint = Paint(1).apply {
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 0.0f
        }
        private val outlinePaint = Paint(1).apply {
            style = Paint.Style.STROKE
        }
        
        /**
         * Returns a copy made by getCopy, or null if getCopy throws or returns null. In that case,
         * an error is logged and the caller must handle null.
         */
        fun createCopy(lineStyle: LineStyle): LineStyle? {
            var copy: LineStyle? = null
            try {
                copy = lineStyle.getCopy()!! as LineStyle
            }
            catch (t: Exception) {
                val category = LogCategory.default
                // The error is logged only when the default category's minimum priority admits
                // ERROR.
                if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(category, null), "createCopy($lineStyle)")
                }
            }
            return copy
        }
        
        // Shifts a polyline of x/y pairs sideways (perpendicular to its segments) by the given distance.
        fun offsetPoints(array: FloatArray, distance: Float): FloatArray {
            // Input holds x/y pairs for n points. Here, length is 2n − 2, one unit direction pair
            // per segment. At least two points (four floats) are needed.
            val length = array.size - 2
            val directions = FloatArray(length)
            val result = FloatArray(array.size)
            var i = 0
            while (i < length) {
                val yIndex = i + 1
                val dx = array[i + 2] - array[i]
                val nextY = array[i + 3]
                val nextIndex = yIndex + 1
                val dy = nextY - array[yIndex]
                val sqrt = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                // A zero-length segment gets a zero direction, so it adds no offset at the points
                // it touches.
                if (sqrt == 0.0f) {
                    directions[i] = 0.0f
                    directions[yIndex] = 0.0f
                }
                else {
                    directions[i] = dx / sqrt
                    directions[yIndex] = dy / sqrt
                }
                i = nextIndex
            }
            // The first point moves along the first segment's normal (−dy, dx). For (0,0)→(10,0)
            // with distance 2, it becomes (0,2).
            result[0] = array[0] - directions[1] * distance
            result[1] = array[1] + directions[0] * distance
            // Each inner point moves along the sum of its two segments' normals, scaled into a
            // miter. For (0,0),(10,0),(10,10) with distance 2, onePlusCos is 1, scale is 2, and
            // the corner becomes (8,2), 2 from both lines.
            for (j in 2 until length step 2) {
                // onePlusCos is 1 + cos of the turn angle. For a straight run it is 2, so scale = distance / 2
                // and the summed directions give exactly distance.
                val onePlusCos = directions[j] * directions[j - 2] + 1.0f + directions[j + 1] * directions[j - 1]
                var scale = distance / onePlusCos
                // Near-reversals make onePlusCos approach 0. The clamp keeps the joint within ±1000 of
                // the point.
                if (scale > 1000.0f) {
                    scale = 1000.0f
                }
                else if (scale < -1000.0f) {
                    scale = -1000.0f
                }
                result[j] = array[j] - (directions[j + 1] + directions[j - 1]) * scale
                result[j + 1] = array[j + 1] + scale * (directions[j] + directions[j - 2])
            }
            // The last point moves along the last segment's normal only. In the first example
            // above, (10,0) becomes (10,2).
            result[length] = array[length] - directions[length - 1] * distance
            result[length + 1] = array[length + 1] + directions[length - 2] * distance
            return result
        }
    }
}
