/*
 * Draws map point markers onto an Android canvas. bind supplies the canvas and whether styles are
 * used, and the update methods set the icon scale. draw then picks, per mode, between a styled
 * icon bitmap, a shadow marker or a plain coloured circle. Styled icons go through drawBitmapAt,
 * which builds a translate-scale-rotate matrix that applyConfig reuses to draw a rating badge and
 * start, end and marker bitmaps. The paints, the scratch arrays and the last applied tint live in
 * the companion object, so every renderer instance shares them. bind must run first, because the
 * drawing paths dereference canvas with !!.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF

/**
 * Draws track markers, their shadows and badges onto a bound canvas.
 */
open class CanvasRenderer {

    /**
     * Set only through bind; it stays null until then.
     */
    var canvas: Canvas? = null
        private set
    /**
     * When true, draw and drawScaled prefer the track's own style bitmaps and always use the
     * shadowMarker field; when false, they fall back to shadows or circles.
     */
    private var useStyle: Boolean = false
    private var style: PolylineStyle? = null

    /**
     * Anchor of the last drawBitmapAt call; the rating badge is centred on it and icon rotation
     * pivots on it.
     */
    private var originX: Float = 0f
    private var originY: Float = 0f
    /**
     * Multiplier for icon size and marker radii; for example, a preference of 150 with a map
     * factor of 2 gives 3.
     */
    var scale: Float = 1f
    /**
     * Top-left of the last icon (anchor minus the hot-spot offset); the extra bitmaps in
     * applyConfig scale about this point.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    /**
     * Scaled image height minus the scaled vertical offset of the last icon; for example, height
     * 32 at scale 2 with offset 20 gives 44.
     */
    var extent: Float = 0f
        private set

    /**
     * Used as the shadow when useStyle is set, or when the track's data is neither TrackConfig nor
     * EventData.
     */
    var shadowMarker: ShadowMarker? = null

    // Reusable matrices — allocated once per renderer
    private val matrix = Matrix()
    /**
     * Kept apart from matrix so drawing the badge leaves matrix intact for the bitmaps applyConfig
     * draws afterwards.
     */
    private val textMatrix = Matrix()

    /**
     * The factor only enlarges the styled bitmap in drawScaled; NORMAL never reaches drawScaled.
     */
    enum class DrawMode(val factor: Float) {
        NORMAL(1f),
        ON_HOVER(1.5f),
        HIGHLIGHTED(2f)
    }

    /**
     * Rebinding swaps the canvas for later calls but keeps scale and the last drawn geometry.
     */
    fun bind(canvas: Canvas, useStyle: Boolean, style: PolylineStyle?) {
        this.canvas = canvas
        this.useStyle = useStyle
        this.style = style
    }

    /** Size in pixels of a marker's icon as drawn at the current [scale] (its hit area). */
    fun iconSize(): Float = ScreenMetrics.dpToPx(32.0f) * scale

    fun resetScale() {
        scale = 1f
    }

    /**
     * The preference is a percentage, so 100 keeps the map factor unchanged.
     */
    fun updateScale(measure: MapContent) {
        scale = PrefsRegistry.mapPointIconsSize.numberValue() / 100f * measure.factor()
    }

    /**
     * The percent value is divided by 100, while updateScaleFromSize scales by the map alone (no
     * setting of this version sizes the icons scaled by the map).
     */
    fun updateScaleFromPercent(measure: MapContent) {
        scale = PrefsRegistry.mapPointIconsSize.numberValue() / 100f * measure.factor()
    }

    /**
     * Ignores the icon-size preference.
     */
    fun updateScaleFromSize(measure: MapContent) {
        scale = measure.factor()
    }

    /**
     * In each mode the fallback order is: styled bitmap (only with useStyle), then shadow, then
     * coloured circle.
     */
    open fun draw(track: Track, mode: DrawMode, x: Float, y: Float) {
        // Yields EventData when the track has it, else a TrackConfig tag, else null.
        val data: Any? = RenderHelper.dataOf(helper, track)
        // Without useStyle, the shadow comes from the data's own shadow id when there is one.
        val shadow = if (useStyle) shadowMarker else run {
            when (data) {
                is TrackConfig -> MarkerRegistry.instance.shadowFor(data.shadow)
                is EventData -> MarkerRegistry.instance.shadowFor(data.shadow())
                else -> shadowMarker
            }
        }

        when (mode) {
            DrawMode.NORMAL -> {
                val normal: PolylineStyle? = track.normalStyle()
                when {
                    normal != null && useStyle ->
                        drawBitmapAt(normal, style, x, y, scale, data)
                    shadow != null ->
                        shadow.drawShadow(canvas, x, y, scale)
                    else ->
                        canvas!!.drawCircle(x, y, scale * GeoDataStyleFactory.instance.scale(), redPaint)
                }
            }
            // Hover always draws enlarged by 1.5 through drawScaled.
            DrawMode.ON_HOVER -> drawScaled(track, x, y, mode.factor, shadow, data)
            DrawMode.HIGHLIGHTED -> {
                // The highlight bitmap is drawn at plain scale; without it, the normal style is
                // enlarged by 2.
                val highlight: PolylineStyle? = track.highlightStyle()
                when {
                    highlight != null && useStyle ->
                        drawBitmapAt(highlight, style, x, y, scale, data)
                    else ->
                        drawScaled(track, x, y, mode.factor, shadow, data)
                }
            }
        }
    }

    /**
     * Only the bitmap path applies the factor; the glow uses plain scale, and the green circle's
     * radius is one unit larger than the red one.
     */
    private fun drawScaled(
        track: Track, x: Float, y: Float, factor: Float,
        shadow: ShadowMarker?, data: Any?
    ) {
        val normal: PolylineStyle? = track.normalStyle()
        when {
            normal != null && useStyle ->
                drawBitmapAt(normal, style, x, y, scale * factor, data)
            shadow != null ->
                shadow.drawGlow(canvas, x, y, scale)
            else ->
                canvas!!.drawCircle(x, y, scale * (GeoDataStyleFactory.instance.scale() + 1f), greenPaint)
        }
    }

    /**
     * Fits a style's icon inside a canvasWidth x canvasHeight box at (centerX, centerY),
     * horizontally centred and resting on the box's bottom.
     */
    fun drawFitted(
        polylineStyle: PolylineStyle?, config: Any?,
        canvasWidth: Int, canvasHeight: Int,
        centerX: Int, centerY: Int
    ) {
        val bitmap = polylineStyle?.let { GeoDataStyleFactory.instance.bitmapOf(it) }

        // With no bitmap, drawBitmapAt draws a blue disc at the canvas centre and returns before
        // config is applied.
        if (bitmap == null) {
            val targetX = canvas!!.width.toFloat() / 2f
            val targetY = canvas!!.height.toFloat() / 2f
            drawBitmapAt(null, null, targetX, targetY, 1f, config)
            return
        }

        val bg = polylineStyle!!.background()
        val scaleX = canvasWidth.toFloat() / bitmap.width
        val scaleY = canvasHeight.toFloat() / bitmap.height
        // For example, a 20x20 bitmap in a 100x50 box gives min(5, 2.5) = 2.5.
        val drawScale = minOf(scaleX, scaleY)

        // The returned array is shared, so both offsets are read below before drawBitmapAt
        // overwrites it.
        val offsets = helper.offsetFor(bg, drawScale)
        val targetX = centerX + canvasWidth.toFloat() / 2f - bitmap.width * drawScale / 2f + offsets[0]
        // With the example above, targetX = centerX + 50 - 25 + offsets[0] and targetY = centerY +
        // 50 - 0 - 50 + offsets[1] = centerY + offsets[1].
        val targetY = centerY + canvasHeight.toFloat() - (canvasHeight.toFloat() - bitmap.height * drawScale) / 2f - bitmap.height * drawScale + offsets[1]

        // Dividing by zoom cancels the multiplication by zoom in drawBitmapAt, so the icon ends up
        // drawn at exactly drawScale.
        drawBitmapAt(polylineStyle, null, targetX, targetY, drawScale * (1f / bg.zoom()), config)
    }

    /**
     * Draws one icon anchored at (targetX, targetY), trying primary then fallback for a bitmap,
     * and records origin, offset and extent for applyConfig and callers.
     */
    private fun drawBitmapAt(
        primary: PolylineStyle?, fallback: PolylineStyle?,
        targetX: Float, targetY: Float, scaleFactor: Float, config: Any?
    ) {
        // Stored first because both the blue-disc path and the badge read them.
        this.originX = targetX
        this.originY = targetY

        val src = primary
        var bitmap: Bitmap? = GeoDataStyleFactory.instance.bitmapOf(src)
        var resolvedStyle: PolylineStyle? = src

        if (bitmap == null && fallback != null) {
            bitmap = GeoDataStyleFactory.instance.bitmapOf(fallback)
            if (bitmap != null) {
                resolvedStyle = fallback
            }
        }

        // Disc radius is the factory scale times scaleFactor; no badge or extra bitmaps follow.
        if (bitmap == null) {
            canvas!!.drawArc(
                RectF(
                    originX - GeoDataStyleFactory.instance.scale() * scaleFactor,
                    originY - GeoDataStyleFactory.instance.scale() * scaleFactor,
                    originX + GeoDataStyleFactory.instance.scale() * scaleFactor,
                    originY + GeoDataStyleFactory.instance.scale() * scaleFactor
                ), 0f, 360f, true, bluePaint
            )
            return
        }

        // The background comes from whichever style produced the bitmap.
        val bg = resolvedStyle!!.background()
        val finalScale = bg.zoom() * scaleFactor

        val offsets = helper.offsetFor(bg, finalScale)
        offsetX = originX - offsets[0]
        offsetY = originY - offsets[1]
        extent = bg.longitude() * finalScale - offsets[1]

        // reset and build matrix in-place
        matrix.reset()
        // Translate to the top-left, scale about that corner so it stays fixed, then rotate about
        // the anchor.
        matrix.setTranslate(offsetX, offsetY)
        matrix.postScale(finalScale, finalScale, offsetX, offsetY)
        if (bg.rotation() != 0f) {
            matrix.postRotate(bg.rotation(), originX, originY)
        }

        // use cached paint with color filtering
        val paint = RenderHelper.paintOf(helper, bg)
        canvas!!.drawBitmap(bitmap, matrix, paint)

        // Runs last because it reuses matrix, offsetX/offsetY and originX/originY set above.
        applyConfig(paint, bitmap.width, bitmap.height, config)
    }

    private fun applyConfig(paint: Paint, bitmapWidth: Int, bitmapHeight: Int, config: Any?) {
        val visible: Boolean
        val showEnd: Boolean
        val addStart: Boolean
        val rotated: Boolean
        val normalScale: Float
        val highlightScale: Float
        val bgScale: Float
        val markerIndex: Int

        // Both data kinds map to the same settings; any other value draws nothing more.
        when (config) {
            is TrackConfig -> {
                visible = !config.hidden
                showEnd = config.filled
                addStart = config.dashed
                rotated = config.flipped
                normalScale = config.badgeSize
                highlightScale = config.startSize
                bgScale = config.endSize
                markerIndex = config.markerIndex
            }
            is EventData -> {
                visible = !config.hidden()
                showEnd = config.filled()
                addStart = config.dashed()
                rotated = config.flipped()
                normalScale = config.badgeSize()
                highlightScale = config.startSize()
                bgScale = config.endSize()
                markerIndex = config.markerIndex()
            }
            else -> return
        }

        if (!visible) return

        drawBadge(paint, originX, originY, normalScale)

        // The rating badge above ignores the registry flag; only the start, end and marker bitmaps
        // depend on it.
        if (!MarkerRegistry.instance.isEnabled()) return

        if (highlightScale > 0f) drawScaledBitmap(paint, matrix, offsetX, offsetY, BitmapLoader.instance.startBitmap(highlightScale), bitmapWidth, bitmapHeight)
        if (bgScale > 0f) drawScaledBitmap(paint, matrix, offsetX, offsetY, BitmapLoader.instance.endBitmap(bgScale), bitmapWidth, bitmapHeight)
        if (markerIndex >= 0) drawScaledBitmap(paint, matrix, offsetX, offsetY, MarkerRegistry.instance.badgeBitmap(markerIndex), bitmapWidth, bitmapHeight)
    }

    private fun drawBadge(paint: Paint, x: Float, y: Float, badgeScale: Float) {
        // Needs the map-rating preference on and a positive badge scale.
        if (!PrefsRegistry.gcVoteShowOnMap.resolveValue() || !(badgeScale > 0f)) return
        val badge = StarRatingIcons.instance.bitmap(badgeScale)
        val targetWidth = try {
            // Loads a class by name and calls its static read with 48; the Float result is the
            // badge's target width. Exceptions are rethrown as their cause when there is one.
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 48f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // For example, a target of 48 with a 24-pixel badge gives 2.
        val factor = targetWidth / badge.width
        textMatrix.reset()
        val gap = try {
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, 4f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Puts the badge's left edge half its width left of x and its top a gap below y, then
        // scales it about (x, y).
        textMatrix.setTranslate(x - badge.width / 2f, gap + y)
        textMatrix.postScale(factor, factor, x, y)
        canvas!!.drawBitmap(badge, textMatrix, paint)
    }

    /**
     * Draws an extra bitmap on the icon's matrix, resized by the mean of the icon/extra size
     * ratios. For example, a 64x64 icon with a 32x16 extra gives (2 + 4) / 2 = 3.
     */
    fun drawScaledBitmap(
        paint: Paint, m: Matrix, px: Float, py: Float,
        bitmap: Bitmap?, bitmapWidth: Int, bitmapHeight: Int
    ) {
        // Matches the empty bitmap with ==, so only that object or an equal one is skipped.
        if (bitmap == null || bitmap == ImageUtils.EMPTY_BITMAP) return
        val factorX = bitmapWidth.toFloat() / bitmap.width
        val factorY = bitmapHeight.toFloat() / bitmap.height
        val avgScale = (factorX + factorY) / 2f

        // The inverse post-scale returns m to its prior mapping (up to float rounding) for the
        // next extra bitmap.
        m.postScale(avgScale, avgScale, px, py)
        canvas!!.drawBitmap(bitmap, m, paint)
        m.postScale(1f / avgScale, 1f / avgScale, px, py)
    }

    companion object {
        /**
         * One helper, three paints and the tint cache are shared by all renderers.
         */
        private val helper = RenderHelper()

        /**
         * Colour currently applied to bitmapPaint, used to skip rebuilding its filter.
         */
        private var lastId = GeoDataStyleFactory.instance.defaultId()

        /**
         * Red and green copy these flags, including bitmap filtering off; blue uses a default
         * Paint.
         */
        private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = false }
        private val redPaint = Paint(bitmapPaint).apply { color = Color.RED }
        private val greenPaint = Paint(bitmapPaint).apply { color = Color.GREEN }
        private val bluePaint = Paint().apply { color = Color.BLUE }

        /**
         * Scratch buffers for offsetFor; the float array is returned to callers and overwritten on
         * each call.
         */
        private val tmpFloats = FloatArray(2)
        private val tmpDoubles = DoubleArray(2)

        val SIZE: Int = 8
    }

    class RenderHelper {

        /**
         * Event data wins over a TrackConfig tag when a track carries both.
         */
        private fun dataFor(track: Track): Any? = when {
            track.eventData() != null -> track.eventData()
            (track as EntryBuilder).config() is TrackConfig -> track.config()
            else -> null
        }

        /**
         * Updates the shared paint only when the colour changes from lastId; the default colour
         * clears any tint.
         */
        private fun paintFor(bg: TrackBackground?): Paint {
            if (bg == null || bg.color() == GeoDataStyleFactory.instance.defaultId()) {
                if (lastId != GeoDataStyleFactory.instance.defaultId()) {
                    bitmapPaint.colorFilter = null
                    bitmapPaint.alpha = 255
                }
                lastId = GeoDataStyleFactory.instance.defaultId()
                return bitmapPaint
            }

            if (lastId != bg.color()) {
                // A pure-black colour sets only transparency; for example, 0x80000000 gives alpha
                // 128 with no filter.
                if (Color.red(bg.color()) == 0 &&
                    Color.green(bg.color()) == 0 &&
                    Color.blue(bg.color()) == 0
                ) {
                    bitmapPaint.colorFilter = null
                    bitmapPaint.alpha = Color.alpha(bg.color())
                } else {
                    // Any other colour multiplies the icon's pixels by that colour at full
                    // opacity.
                    bitmapPaint.colorFilter = PorterDuffColorFilter(bg.color(), PorterDuff.Mode.MULTIPLY)
                    bitmapPaint.alpha = 255
                }
                lastId = bg.color()
            }
            return bitmapPaint
        }

        /**
         * Projects the icon's image width and height through its source and scales the result; a
         * projection of (16, 32) at scale 2 gives (32, 64).
         */
        fun offsetFor(bg: TrackBackground, scale: Float): FloatArray {
            bg.projector().project(bg.latitude(), bg.longitude(), tmpDoubles)
            tmpFloats[0] = (tmpDoubles[0] * scale).toFloat()
            tmpFloats[1] = (tmpDoubles[1] * scale).toFloat()
            return tmpFloats
        }

        companion object {
            fun paintOf(helper: RenderHelper, bg: TrackBackground): Paint = helper.paintFor(bg)
            fun dataOf(helper: RenderHelper, track: Track): Any? = helper.dataFor(track)
        }
    }
}

// The parts this file draws with, under the names it uses: the map's factor is the scale its
// objects are drawn at, a style's background is its icon style (the image's size, the scale it is
// drawn at, its heading, tint and hot spot), a point's styles and geocaching data are its own.
private typealias TrackBackground = IconStyle
private fun MapContent.factor(): Float = getScale()
/**
 * Throws when the style has no icon style.
 */
private fun PolylineStyle.background(): IconStyle = iconStyle!!
private fun IconStyle.zoom(): Float = getScaleCurrent()
private fun IconStyle.rotation(): Float = heading
/**
 * latitude and longitude return the image's width and height.
 */
private fun IconStyle.latitude(): Float = getImageWidth().toFloat()
private fun IconStyle.longitude(): Float = getImageHeight().toFloat()
private fun IconStyle.color(): Int = getColor()
private fun IconStyle.projector(): IconSource = source
private fun Track.normalStyle(): PolylineStyle? = style
private fun Track.highlightStyle(): PolylineStyle? = highlightStyle
private fun Track.eventData(): EventData? = eventData
private fun EntryBuilder.config(): Any? = getTag(TrackConfig.TAG)
private fun GeoDataStyleFactory.scale(): Float = scale
private fun GeoDataStyleFactory.bitmapOf(style: PolylineStyle?): Bitmap? = getBitmap(style)
private fun GeoDataStyleFactory.defaultId(): Int = defaultColor
/**
 * Both shadow draws throw when the canvas is unbound.
 */
private fun ShadowMarker.drawShadow(c: Canvas?, x: Float, y: Float, scale: Float) = drawNormal(c!!, x, y, scale)
private fun ShadowMarker.drawGlow(c: Canvas?, x: Float, y: Float, scale: Float) = drawHighlight(c!!, x, y, scale)
private val StarRatingIcons.instance: StarRatingIcons
    get() = this
