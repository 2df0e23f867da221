package o

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt

/**
 * Icon showing a short text: in [color] on a clear ground, or (as a badge) in white on a rounded
 * box of [color].
 */
class TextIconDrawable(
    private val text: String,
    @ColorInt private val color: Int,
    private val badge: Boolean
) : Drawable() {

    private val density = ResourceUtils.resources.displayMetrics.density

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12f * density
        textAlign = Paint.Align.CENTER
        this.color = if (badge) android.graphics.Color.WHITE else color
        isFakeBoldText = badge
    }

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

    override fun getIntrinsicWidth(): Int = (textPaint.measureText(text) + 8f * density).toInt()

    override fun getIntrinsicHeight(): Int = (textPaint.textSize + 6f * density).toInt()

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (badge) {
            val r = b.height() / 2f
            canvas.drawRoundRect(RectF(b), r, r, boxPaint)
        }
        val y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, b.exactCenterX(), y, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        boxPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        boxPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/** This text as an icon, drawn in [color]. */
fun CharSequence.createIcon(@ColorInt color: Int): Drawable = TextIconDrawable(toString(), color, false)

/** This text as a badge: white on a rounded box of [color], at the top end corner of a view. */
fun CharSequence.toBadge(@ColorInt color: Int): BadgeRenderer = TextBadge(TextIconDrawable(toString(), color, true))

/** Badge showing [drawable] in the overlay of a view. */
class TextBadge(private val drawable: Drawable) : BadgeRenderer {

    override fun attach(view: View, anchor: BadgeAnchor) {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        drawable.setBounds(view.width - w, 0, view.width, h)
        view.overlay.add(drawable)
    }
}
