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

class TrackPathPainter(val lineStyle: LineStyle) {
    
    /**
     * Reads the current map content on every call, so widths follow the live zoom rather than a
     * cached value.
     */
    private fun baseWidth(): Float {
        val mapContent = AppContext.mapContent()
        return widthPixels(mapContent)
    }
    
    fun widthPixels(mapContent: MapContent): Float {
        val width = lineStyle.width
        val multiplier = when (lineStyle.unit) {
            LineStyle.Units.PIXELS -> try {
                // Any failure of the reflective call is unwrapped to its cause, so callers see the
                // exception the invoked method threw rather than the reflection wrapper.
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, width) as Float
            }
            catch (e: Throwable) {
                throw e.cause ?: e
            }
            // For example, a width of 2 with metersPerPixel 0.5 and zoomFactor 2 returns 2 / 0.5 ×
            // 2 = 8.
            LineStyle.Units.METRES -> width / mapContent.getCenterController().metersPerPixel
        }
        // Both units are scaled by zoomFactor after conversion.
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

    fun applyFill(fillPaint: Paint) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = lineStyle.fillColor
    }
    
    /**
     * Draws one path with no marker layer and no selection, so no contrast colours and no forced
     * pattern pass.
     */
    fun drawTrack(canvas: Canvas, trackPath: TrackPath) {
        val list = ArrayList<TrackPath>()
        list.add(trackPath)
        drawTracks(canvas, null, list, null)
    }
    
    fun drawTracks(canvas: Canvas, trackMarksLayer: TrackMarksLayer?, list: List<TrackPath>, selection: TrackGuide?) {
        var hasMarkers = trackMarksLayer != null && trackMarksLayer.hasMarkers && trackMarksLayer.hasMarkerPoints
        // Marker contrast colouring is turned off entirely when this preference is disabled, even
        // if the layer has markers.
        if (!HardwareButtonPrefs.enabled.currentValue()) {
            hasMarkers = false
        }
        val hasStroke = lineStyle.hasStroke
        var useOutline = useOutline(hasMarkers)
        val hasOutline = hasStroke && lineStyle.isSolid
        val b2 = lineStyle.isClipped
        val highlightPaint2 = highlightPaint
        // An active selection forces the pattern pass, even for clipped styles where useOutline()
        // would return false.
        if (selection != null && selection.isActive()) {
            useOutline = true
        }
        val float0 = trackMarksLayer?.mapContent?.getCenterController()?.metersPerPixel ?: FloatDefaults.UNSET
        if (hasStroke) {
            applyStroke(strokePaint, hasMarkers)
        }
        if (useOutline) {
            applyPattern(highlightPaint2, hasMarkers, float0)
        }
        if (hasOutline) {
            applyOutline(outlinePaint, hasMarkers)
        }
        // Minimum spacing between pattern passes on consecutive short paths, three times the base
        // width.
        val n3 = baseWidth() * 3.0f
        val n4 = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 300.0f) as Float
        }
        catch (e: Throwable) {
            throw e.cause ?: e
        }
        val size = list.size
        // total length of the paths drawn so far
        var data = 0.0f
        var n5 = 0.0f
        var n7 = 0.0f
        var b4 = false
        for (n in 0..size - 1) {
            val trackPath = list.get(n)
            val length = trackPath.length
            val b5 = if (trackMarksLayer == null) true else trackMarksLayer.isVisible(trackPath.track.key, true)
            var hasLabel = useOutline
            if (hasLabel) {
                // A pattern pass is skipped for a path shorter than n3 that starts within n3 of
                // the last path that got one. n7 keeps the start of that last patterned path.
                if (data != 0.0f && length < n3 && n7 + n3 > data) {
                    hasLabel = false
                }
                else {
                    n7 = data
                }
            }
            if (b5) {
                // Clipped styles flood the area enclosed by the path. save/restore keeps the clip
                // from reaching later paths.
                if (b2) {
                    canvas.save()
                    canvas.clipPath(trackPath.path)
                    if (trackMarksLayer != null && trackMarksLayer.hasMarkers && HardwareButtonPrefs.enabled.currentValue()) {
                        canvas.drawColor(ColorTools.contrastColor(lineStyle.fillColor))
                    }
                    else {
                        canvas.drawColor(lineStyle.fillColor)
                    }
                    canvas.restore()
                }
                if (hasStroke) {
                    applyColor(trackPath, strokePaint)
                }
                else if (useOutline) {
                    applyColor(trackPath, highlightPaint2)
                }
                // The outline goes first so the narrower stroke is painted over it and the outline
                // shows only along both edges.
                if (hasOutline) {
                    canvas.drawPath(trackPath.path, outlinePaint)
                }
                if (hasStroke) {
                    canvas.drawPath(trackPath.path, strokePaint)
                }
                if (hasLabel) {
                    canvas.drawPath(trackPath.path, highlightPaint2)
                }
                if (textPaint != null) {
                    while (true) {
                        val n10 = n5 + n4
                        if (!(n10 < data + length)) {
                            break
                        }
                        val n2 = n5 + n4 / 2.0f - data
                        if (n2 > 0.0f) {
                            val path = trackPath.path
                            val n11 = try {
                                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 8.0f) as Float
                            }
                            catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            canvas.drawTextOnPath("test", path, n2, n11, textPaint)
                        }
                        n5 = n10
                    }
                }
                // Records that at least one path was visible. Marker dots below depend on it.
                b4 = true
            }
            // Added for hidden paths too, so offsets stay measured along the whole list.
            data += length.toFloat()
        }
        // Marker dots are drawn only when nothing else marks the track: no stroke, no pattern pass
        // and no clip fill.
        if (b4 && trackMarksLayer != null && !hasStroke && !useOutline && !b2) {
            val n12 = try {
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 1.0f) as Float
            }
            catch (e: Throwable) {
                throw e.cause ?: e
            }
            for (n2 in 0..trackMarksLayer.markerX.size - 1) {
                canvas.drawCircle(trackMarksLayer.markerX.get(n2).toFloat(), trackMarksLayer.markerY.get(n2).toFloat(), n12, strokePaint)
            }
        }
    }
    
    private fun useOutline(n: Boolean): Boolean {
        // Clipped styles never get a pattern pass from this check. A patterned style or visible
        // markers enables it.
        return !lineStyle.isClipped && (lineStyle.isPatterned || n)
    }
    
    private fun applyColor(trackPath: TrackPath, paint: Paint) {
        val color = trackPath.color
        // A track colour of 0 means the paint keeps the style colour.
        if (color != 0) {
            // The previous alpha is read before the colour is overwritten, so non-solid styles
            // keep the style's transparency.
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
    
    fun applyStroke(paint: Paint, b: Boolean) {
        paint.style = Paint.Style.STROKE
        if (!b) {
            paint.color = lineStyle.lineColor
        }
        else {
            paint.color = ColorTools.contrastColor(lineStyle.lineColor)
        }
        val n = baseWidth()
        // Stroke width never drops below 1 px, however small the zoomed width gets.
        paint.strokeWidth = if (n < 1.0f) 1.0f else n
    }
    
    private fun applyPattern(paint: Paint, b: Boolean, n: Float) {
        paint.style = Paint.Style.STROKE
        val pattern: Pattern
        if (lineStyle.isPatterned) {
            if (!b) {
                paint.color = lineStyle.selectedColor
            }
            else {
                paint.color = ColorTools.contrastColor(lineStyle.selectedColor)
            }
            pattern = lineStyle.pattern
        }
        else {
            paint.color = lineStyle.lineColor
            // Non-patterned styles reach this pass only because of markers or selection, and then
            // use ARROW_1 in the line colour.
            pattern = Pattern.ARROW_1
        }
        val n2 = baseWidth()
        paint.strokeWidth = if (n2 < 1.0f) 1.0f else n2
        applyEffect(paint, pattern, b, n)
    }
    
    private fun applyOutline(paint: Paint, b: Boolean) {
        paint.style = Paint.Style.STROKE
        if (!b) {
            paint.color = lineStyle.outlineColor
        }
        else {
            paint.color = ColorTools.contrastColor(lineStyle.outlineColor)
        }
        val n = baseWidth()
        var n2 = n
        if (n < 1.0f) {
            n2 = 1.0f
        }
        val n3 = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 3.0f) as Float
        }
        catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The outline is the stroke width plus a fixed extra, so it stays visible around the
        // stroke at any width.
        paint.strokeWidth = n2 + n3
    }
    
    private fun applyEffect(paint: Paint, pattern: Pattern, b: Boolean, n: Float) {
        // At coarse scales (more than 30 metres per pixel), this returns without touching
        // pathEffect, so the paint keeps whatever effect it already holds.
        if (n != FloatDefaults.UNSET && n > 30.0f) {
            return
        }
        val baseWidth = baseWidth()
        val n2 = baseWidth / 2.0f
        val n3 = baseWidth * 2.0f
        val n4 = baseWidth * 3.0f
        // The gap between stamped shapes is Dimensions.gap when markers are shown, otherwise three
        // widths.
        val n5 = if (b) {
            Dimensions.gapSize.toFloat()
        }
        else {
            n4
        }
        var pathEffect: PathEffect? = null
        when (pattern) {
            // With baseWidth 4, n3 = 8 and n4 = 12, so DASHED_1 is 8 on / 8 off and DASHED_2 is 12
            // on / 8 off.
            Pattern.DASHED_1 -> pathEffect = DashPathEffect(floatArrayOf(n3, n3), 0.0f)
            Pattern.DASHED_2 -> pathEffect = DashPathEffect(floatArrayOf(n4, n3), 0.0f)
            Pattern.DASHED_3 -> pathEffect = DashPathEffect(floatArrayOf(4.0f * baseWidth, n3), 0.0f)
            Pattern.SPECIAL_1 -> pathEffect = DashPathEffect(floatArrayOf(n3, n3, baseWidth, n3), 0.0f)
            Pattern.SPECIAL_2 -> pathEffect = DashPathEffect(floatArrayOf(n4, n3, baseWidth, n3), 0.0f)
            Pattern.SPECIAL_3 -> pathEffect = DashPathEffect(floatArrayOf(n4, n3, baseWidth, n3, baseWidth, n3), 0.0f)
            Pattern.ARROW_1 -> {
                // The shape spans 4 × n2 (twice the width) along x. The advance adds the gap, so
                // arrows never overlap. ROTATE turns each stamp to the path direction.
                val path = Path()
                path.moveTo(-2.0f * n2, -1.0f * n2)
                path.lineTo(2.0f * n2, 0.0f)
                path.lineTo(-2.0f * n2, n2)
                pathEffect = PathDashPathEffect(path, 4.0f * n2 + n5, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            Pattern.ARROW_2 -> {
                val path2 = Path()
                path2.moveTo(-1.0f * n2, -1.0f * n2)
                path2.lineTo(0.0f, -1.0f * n2)
                path2.lineTo(n2, 0.0f)
                path2.lineTo(0.0f, n2)
                path2.lineTo(-1.0f * n2, n2)
                path2.lineTo(0.0f, 0.0f)
                path2.lineTo(-1.0f * n2, -1.0f * n2)
                // The advance uses only a third of the gap, so these chevrons sit closer together.
                pathEffect = PathDashPathEffect(path2, 2.0f * n2 + n5 / 3.0f, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            Pattern.ARROW_3 -> {
                val path3 = Path()
                path3.moveTo(2.0f * n2, 0.0f)
                path3.lineTo(0.0f, -2.0f * n2)
                path3.lineTo(0.0f, -1.0f * n2)
                path3.lineTo(-2.0f * n2, -1.0f * n2)
                path3.lineTo(-2.0f * n2, n2)
                path3.lineTo(0.0f, n2)
                path3.lineTo(0.0f, 2.0f * n2)
                path3.lineTo(2.0f * n2, 0.0f)
                pathEffect = PathDashPathEffect(path3, 4.0f * n2 + n5, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            Pattern.CROSS_1 -> {
                val path4 = Path()
                path4.moveTo(-2.0f * n2, -1.0f * n2)
                path4.lineTo(-1.0f * n2, -2.0f * n2)
                path4.lineTo(0.0f, -1.0f * n2)
                path4.lineTo(n2, -2.0f * n2)
                path4.lineTo(2.0f * n2, -1.0f * n2)
                path4.lineTo(n2, 0.0f)
                path4.lineTo(2.0f * n2, n2)
                path4.lineTo(n2, 2.0f * n2)
                path4.lineTo(0.0f, n2)
                path4.lineTo(-1.0f * n2, 2.0f * n2)
                path4.lineTo(-2.0f * n2, n2)
                path4.lineTo(-1.0f * n2, 0.0f)
                path4.lineTo(-2.0f * n2, -1.0f * n2)
                pathEffect = PathDashPathEffect(path4, 4.0f * n2 + n5, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            Pattern.CROSS_2 -> {
                val path5 = Path()
                path5.moveTo(-2.0f * n2, -1.5f * n2)
                path5.lineTo(-1.5f * n2, -2.0f * n2)
                path5.lineTo(0.0f, -0.5f * n2)
                path5.lineTo(1.5f * n2, -2.0f * n2)
                path5.lineTo(2.0f * n2, -1.5f * n2)
                path5.lineTo(n2 * 0.5f, 0.0f)
                path5.lineTo(2.0f * n2, 1.5f * n2)
                path5.lineTo(1.5f * n2, 2.0f * n2)
                path5.lineTo(0.0f, n2 * 0.5f)
                path5.lineTo(-1.5f * n2, 2.0f * n2)
                path5.lineTo(-2.0f * n2, 1.5f * n2)
                path5.lineTo(-0.5f * n2, 0.0f)
                path5.lineTo(-2.0f * n2, -1.5f * n2)
                pathEffect = PathDashPathEffect(path5, 4.0f * n2 + n5, 0.0f, PathDashPathEffect.Style.ROTATE)
            }
            Pattern.DOTTED -> pathEffect = DashPathEffect(floatArrayOf(baseWidth, baseWidth), 0.0f)
            else -> pathEffect = null
        }
        // Patterns without a case clear any previous effect.
        paint.pathEffect = pathEffect
    }
    
    /**
     * Always returns four slots: title, min, max, formatter. All are null for modes other than
     * altitude and slope.
     */
    fun labels(): Array<Any?> {
        var charSequence: CharSequence? = null
        var charSequence2: CharSequence? = null
        var charSequence3: CharSequence? = null
        var valueFormatter: ValueFormatter? = null
        when (lineStyle.mode) {
            LineStyle.Mode.BY_ALTITUDE -> {
                charSequence = LineStyle.altitudeTitle
                charSequence2 = LineStyle.altitudeMin
                charSequence3 = LineStyle.altitudeMax
                valueFormatter = DisplayFormatter.altitudeFormat as ValueFormatter
            }
            LineStyle.Mode.BY_SLOPE -> {
                charSequence = LineStyle.slopeTitle
                charSequence2 = LineStyle.slopeMin
                charSequence3 = LineStyle.slopeMax
                valueFormatter = DisplayFormatter.slopeFormat as ValueFormatter
            }
            else -> {}
        }
        return arrayOf(charSequence, charSequence2, charSequence3, valueFormatter)
    }
    
    /**
     * Appends to the given builder, putting " | " before each part only when the builder already
     * has text.
     */
    fun describe(spannableStringBuilder: SpannableStringBuilder): CharSequence {
        val hasStroke = lineStyle.hasStroke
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
                // The min/max range is added only when the title normalizes to a valid number.
                if (labels[0] != null && TextChecks.isNotEmpty(labels[0].toString()) && NumberParser.isValid(lineStyle.normalize(labels[0].toString()))) {
                    var b = false
                    val spannableStringBuilder2 = SpannableStringBuilder()
                    var s = lineStyle.normalize(labels[1].toString())
                    if (TextChecks.isNotEmpty(s)) {
                        b = true
                        var double1 = NumberParser.parseDouble(s)
                        if (lineStyle.mode === LineStyle.Mode.BY_SLOPE) {
                            // Slope limits are divided by 100 before formatting. For example, 15
                            // becomes 0.15.
                            double1 /= 100.0
                        }
                        (labels[3] as ValueFormatter?)!!.appendTo(double1, spannableStringBuilder2)
                    }
                    else {
                        spannableStringBuilder2.append(ResourceUtils.get(R.string.edit_field_min_value))
                    }
                    var s2 = lineStyle.normalize(labels[2].toString())
                    spannableStringBuilder2.append(" - ")
                    if (TextChecks.isNotEmpty(s2)) {
                        var simpleDouble = NumberParser.parseDouble(s2)
                        if (lineStyle.mode === LineStyle.Mode.BY_SLOPE) {
                            simpleDouble /= 100.0
                        }
                        (labels[3] as ValueFormatter?)!!.appendTo(simpleDouble, spannableStringBuilder2)
                        b = true
                    }
                    else {
                        spannableStringBuilder2.append(ResourceUtils.get(R.string.edit_field_max_value))
                    }
                    // The bracketed range is shown only if at least one limit is set. A missing
                    // side is filled with placeholder text.
                    if (b) {
                        spannableStringBuilder.append(" (").append(spannableStringBuilder2).append(")")
                    }
                }
            }
            if (spannableStringBuilder.length > 0) {
                spannableStringBuilder.append(" | ")
            }
            spannableStringBuilder.append(DisplayFormatter.write(lineStyle.width, maxDecimals = 0)).append(" ")
            spannableStringBuilder.append(if (lineStyle.unit == LineStyle.Units.METRES) "m" else "px")
        }
        return spannableStringBuilder
    }
    
    /**
     * These paints are shared by every painter instance. Each drawTracks call sets the fields it
     * uses before drawing with them.
     */
    companion object {
        private val textPaint: Paint? = null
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
         * Returns null when copying fails, after logging at error level.
         */
        fun createCopy(lineStyle: LineStyle): LineStyle? {
            var lineStyle2: LineStyle? = null
            try {
                lineStyle2 = lineStyle.getCopy()!! as LineStyle
            }
            catch (t: Exception) {
                val category = LogCategory.default
                if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(category, null), "createCopy($lineStyle)")
                }
            }
            return lineStyle2
        }
        
        // Shifts a polyline of x/y pairs sideways (perpendicular to its segments) by the given distance.
        fun offsetPoints(array: FloatArray, n4: Float): FloatArray {
            val length = array.size - 2
            val array2 = FloatArray(length)
            val array3 = FloatArray(array.size)
            var i = 0
            while (i < length) {
                val n5 = i + 1
                val n6 = array[i + 2] - array[i]
                val n7 = array[i + 3]
                val n8 = n5 + 1
                val n9 = n7 - array[n5]
                val sqrt = Math.sqrt((n6 * n6 + n9 * n9).toDouble()).toFloat()
                // A zero-length segment gets a zero direction instead of dividing by zero.
                if (sqrt == 0.0f) {
                    array2[i] = 0.0f
                    array2[n5] = 0.0f
                }
                else {
                    array2[i] = n6 / sqrt
                    array2[n5] = n9 / sqrt
                }
                i = n8
            }
            // The end points are offset along the perpendicular (-dy, dx) of their single segment.
            array3[0] = array[0] - array2[1] * n4
            array3[1] = array[1] + array2[0] * n4
            for (j in 2 until length step 2) {
                // n10 is 1 + cos of the turn angle. For a straight run it is 2, so n11 = n4 / 2
                // and the summed directions give exactly n4.
                val n10 = array2[j] * array2[j - 2] + 1.0f + array2[j + 1] * array2[j - 1]
                var n11 = n4 / n10
                // Near-reversals make n10 approach 0. The clamp keeps the joint within ±1000 of
                // the point.
                if (n11 > 1000.0f) {
                    n11 = 1000.0f
                }
                else if (n11 < -1000.0f) {
                    n11 = -1000.0f
                }
                array3[j] = array[j] - (array2[j + 1] + array2[j - 1]) * n11
                array3[j + 1] = array[j + 1] + n11 * (array2[j] + array2[j - 2])
            }
            array3[length] = array[length] - array2[length - 1] * n4
            array3[length + 1] = array[length + 1] + array2[length - 2] * n4
            return array3
        }
    }
}
