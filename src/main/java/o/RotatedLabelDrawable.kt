package o

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import com.dradenia.locus.core.R
import o.PaintStyles as PaintStyler
import o.TrackPathPainter as LineLabel

/**
 * Drawable without defined size that draws a label along a path, together with
 * optional folder and value text.
 */
internal class RotatedLabelDrawable(
    private val style: LineStyle,
    private val showFolder: Boolean
) : Drawable() {

    /**
     * Flag if we should draw label value.
     */
    var showValue = true

    /**
     * Flag if we should draw label marker.
     */
    var showMarker = true

    /**
     * Paint used for text.
     */
    private val textPaint: Paint

    /**
     * Paint used for outline.
     */
    private val outlinePaint: Paint

    /**
     * Label object used for drawing.
     */
    private val label: LineLabel

    /**
     * Constructor.
     */
    init {
        // set text paint
        textPaint = Paint().apply {
            textSize = `access$300`.read(10f)
        }

        // set paint for outline
        outlinePaint = Paint(textPaint)

        // set style to both paints
        PaintStyler.applyStyle(
            textPaint,
            outlinePaint,
            LabelDefaults.getTextColor(),
            LabelDefaults.getShadowColor()
        )

        // init and set label
        val styleCopy = style.getCopy()!! as LineStyle
        // Units are forced to pixels and width is capped, so a width of 25 becomes 10.
        styleCopy.unit = LineStyle.Units.PIXELS
        styleCopy.width = minOf(10f, styleCopy.width)
        label = LineLabel(styleCopy)
    }

    override fun draw(canvas: Canvas) {
        // backup style
        val stateOld = label.drawStyle().state
        // The marker is hidden by swapping the state, which is put back at the end of draw().
        if (!showMarker) {
            label.drawStyle().state = LabelDefaults.getHiddenState()
        }

        // get dimensions
        val w = bounds.width()
        val h = bounds.height()
        val paddingLeft = ResourceUtils.getDimen(R.dimen.component_padding).toFloat()

        // init path
        val path = TrackPath(false).apply {
            // The path runs at mid-height from -w to 2w, for example from -100 to 200 when w is
            // 100. It then leaves the bounds downward, so after clipping only a straight line with
            // no visible ends remains.
            moveTo(-w.toFloat(), (h / 2).toFloat(), null, null)
            lineTo(2*w.toFloat(), (h / 2).toFloat(), null)
            lineTo(2*w.toFloat(), 2*h.toFloat(), null)
            lineTo(-w.toFloat(), 2*h.toFloat(), null)
        }

        // draw label
        canvas.save()
        // The clip keeps the over-long path inside the bounds. save() and restore() limit it to
        // the label.
        canvas.clipRect(0, 0, w, h)
        label.drawOn(canvas, path)
        canvas.restore()

        // draw folder value only if needed
        if (showFolder) {
            // get and draw text
            val text = ResourceUtils.getString(R.string.folder)
            outlinePaint.textAlign = Paint.Align.LEFT
            textPaint.textAlign = Paint.Align.LEFT
            // The outline is drawn first so the text lies over it. The padding value is used as
            // the baseline y.
            canvas.drawText(text, 0f, paddingLeft, outlinePaint)
            canvas.drawText(text, 0f, paddingLeft, textPaint)
        }

        // draw value only if needed
        if (showValue) {
            // get and draw text
            outlinePaint.textAlign = Paint.Align.RIGHT
            textPaint.textAlign = Paint.Align.RIGHT
            // The text comes from the passed style, not from the pixel-capped one.
            val text = LineLabel(style).appendText(SpannableStringBuilder()).toString()
            canvas.drawText(text, w.toFloat(), paddingLeft, outlinePaint)
            canvas.drawText(text, w.toFloat(), paddingLeft, textPaint)
        }

        // make sure to reset state
        label.drawStyle().state = stateOld
    }

    /** Draws the preview as enabled or not (the drawable's enabled state). */
    fun setActive(active: Boolean) {
        state = if (active) intArrayOf(android.R.attr.state_enabled) else intArrayOf()
    }

    override fun setAlpha(alpha: Int) {
        // not used for now
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // not needed for now
    }

    override fun getOpacity(): Int {
        // Alpha and color filters are ignored, so no opacity is promised.
        return PixelFormat.UNKNOWN
    }
}
