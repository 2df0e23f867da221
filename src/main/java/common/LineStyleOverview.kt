package common

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import o.TrackPath
import o.TrackPathPainter
import o.TrackStyle

/**
 * Preview of a track style: a sample line drawn across the view with the style's line style.
 */
class LineStyleOverview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The style shown, null for none. */
    var style: TrackStyle? = null
        private set

    /**
     * Shows [style]; a [readOnly] preview (such as the style of a folder) takes no clicks.
     */
    fun setStyle(style: TrackStyle?, readOnly: Boolean) {
        this.style = style
        isClickable = !readOnly
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (48 * context.resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val lineStyle = style?.lineStyle ?: return
        val y = height / 2f
        val pad = paddingLeft.toFloat()
        val path = TrackPath(false)
            .moveTo(pad, y, null, null)
            .lineTo(width - paddingRight.toFloat(), y, null)
        TrackPathPainter(lineStyle).drawTrack(canvas, path)
    }
}
