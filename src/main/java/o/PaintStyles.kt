package o

import android.content.res.Resources
import android.graphics.Paint

/**
 * Paint set-ups shared by the map's views: the paint bitmaps are drawn with, and text drawn over
 * an outline.
 */
object PaintStyles {

    /** This object, as Java callers reach it. */
    @JvmField
    val instance: PaintStyles = this

    // smooth scaling of bitmaps drawn rotated or resized
    private val sharedBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** The paint bitmaps are drawn with (shared, not a copy). */
    fun bitmapPaint(): Paint = sharedBitmapPaint

    /** Same as [bitmapPaint]. */
    fun getBitmapPaint(): Paint = sharedBitmapPaint

    /**
     * Sets [text] to fill in [textColor] and [outline] to a 2 dp stroke in [outlineColor] around the
     * same glyphs; [outline] is drawn first, [text] over it.
     */
    fun applyTextOutline(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) {
        text.isAntiAlias = true
        text.style = Paint.Style.FILL
        text.color = textColor
        outline.isAntiAlias = true
        outline.textAlign = text.textAlign
        outline.style = Paint.Style.STROKE
        outline.strokeJoin = Paint.Join.ROUND
        outline.strokeWidth = 2f * Resources.getSystem().displayMetrics.density
        outline.color = outlineColor
    }

    /** Same as [applyTextOutline]. */
    fun applyStyle(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) =
        applyTextOutline(text, outline, textColor, outlineColor)

    /** Same as [applyTextOutline]. */
    fun setupOutline(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) =
        applyTextOutline(text, outline, textColor, outlineColor)

    /** Same as [applyTextOutline]. */
    fun applyText(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) =
        applyTextOutline(text, outline, textColor, outlineColor)

    /**
     * Sets [line] to a round stroke of [width] pixels in [lineColor] and [halo] to the same stroke
     * 2 dp wider on each side in [haloColor]; [halo] is drawn first, [line] over it.
     */
    fun applyLine(line: Paint, halo: Paint, lineColor: Int, haloColor: Int, width: Float) {
        line.isAntiAlias = true
        line.style = Paint.Style.STROKE
        line.strokeCap = Paint.Cap.ROUND
        line.strokeJoin = Paint.Join.ROUND
        line.strokeWidth = width
        line.color = lineColor
        halo.isAntiAlias = true
        halo.style = Paint.Style.STROKE
        halo.strokeCap = Paint.Cap.ROUND
        halo.strokeJoin = Paint.Join.ROUND
        halo.strokeWidth = width + 4f * Resources.getSystem().displayMetrics.density
        halo.color = haloColor
    }

    /**
     * Sets [line] and [outline] to strokes in [lineColor] and [outlineColor]; the outline is 2 dp
     * wider than the 2 dp line, so it shows 1 dp on each side (as ColorUtils.strokePaints).
     */
    fun drawSegment(line: Paint, outline: Paint, lineColor: Int, outlineColor: Int) {
        val dp = Resources.getSystem().displayMetrics.density
        line.isAntiAlias = true
        line.style = Paint.Style.STROKE
        line.color = lineColor
        line.strokeWidth = 2f * dp
        outline.isAntiAlias = true
        outline.style = Paint.Style.STROKE
        outline.color = outlineColor
        outline.strokeWidth = 4f * dp
    }

    /**
     * Sets [text] to bold text in [textColor] and [outline] to a 2 dp bold stroke in [outlineColor]
     * around the same glyphs (as ColorUtils.setupPaints); [text] keeps its style.
     */
    fun applyColors(text: Paint, outline: Paint, textColor: Int, outlineColor: Int) {
        text.isAntiAlias = true
        text.color = textColor
        text.typeface = android.graphics.Typeface.DEFAULT_BOLD
        outline.isAntiAlias = true
        outline.style = Paint.Style.STROKE
        outline.color = outlineColor
        outline.strokeWidth = 2f * Resources.getSystem().displayMetrics.density
        outline.typeface = android.graphics.Typeface.DEFAULT_BOLD
    }

    /** Black or white, whichever reads better over [color]. */
    fun contrastColor(color: Int): Int = ColorHelper.contrastColor(color)

    /** [color] with its alpha replaced by [alpha] (0-255). */
    fun withAlpha(color: Int, alpha: Int): Int = ColorHelper.withAlpha(color, alpha)

    /** [color] with each channel doubled, capped at 255; alpha kept (as ColorUtils.brighten). */
    fun lighterColor(color: Int): Int = android.graphics.Color.argb(android.graphics.Color.alpha(color),
        minOf(255, android.graphics.Color.red(color) shl 1), minOf(255, android.graphics.Color.green(color) shl 1),
        minOf(255, android.graphics.Color.blue(color) shl 1))

    /** The alpha of [color] (0-255). */
    fun dimmer(color: Int): Int = android.graphics.Color.alpha(color)
}
