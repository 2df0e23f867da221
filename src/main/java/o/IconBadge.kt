package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt

/** Corner of a view a badge sits at. */
enum class BadgePosition {
    /** Top end corner of the view. */
    DEFAULT,
    /** Bottom right corner of the view. */
    BOTTOM_RIGHT
}

/**
 * Small icon ([icon]) drawn over a corner of a view, in the view's overlay (as the lock sign on the
 * map's center button).
 */
class IconBadge(private val icon: Bitmap) {

    /** Outline of the badge. */
    enum class Shape {
        CIRCLE,
        RECTANGLE
    }

    var shape: Shape = Shape.CIRCLE

    /** The border is drawn when both [writeBorder] and [isBorderEnabled] are set. */
    var writeBorder: Boolean = false

    var isBorderEnabled: Boolean = false

    @ColorInt
    var borderColor: Int = 0

    /** Space between the icon and the border, in px. */
    var padding: Float = 0f

    /** Colour of a text in the badge (this badge shows an icon only). */
    @ColorInt
    var textColor: Int = 0

    /**
     * Shows the badge over [view] at [position]: the icon's size plus [padding] on each side, in
     * the view's overlay (cleared by `view.overlay.clear()`).
     */
    fun attachTo(view: View, position: BadgePosition) {
        val drawable = BadgeDrawable()
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        when (position) {
            BadgePosition.DEFAULT -> drawable.setBounds(view.width - w, 0, view.width, h)
            BadgePosition.BOTTOM_RIGHT ->
                drawable.setBounds(view.width - w, view.height - h, view.width, view.height)
        }
        view.overlay.add(drawable)
    }

    /** Colour of the circle the badge is drawn on (0 for none). */
    @ColorInt
    private var color: Int = 0

    fun setColor(@ColorInt color: Int) {
        this.color = color
    }

    /**
     * [base] with this badge on its bottom end corner, drawn into a new square bitmap of [size]:
     * the base fills it, the badge (on a circle of its colour) takes its bottom end half.
     */
    fun drawOn(base: Bitmap, size: IconSize): Bitmap {
        val px = size.pixels.coerceAtLeast(2)
        val result = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(base, null, RectF(0f, 0f, px.toFloat(), px.toFloat()), paint)
        val badgeBox = RectF(px / 2f, px / 2f, px.toFloat(), px.toFloat())
        if (color != 0) {
            canvas.drawOval(badgeBox, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = this@IconBadge.color })
        }
        canvas.drawBitmap(icon, null, badgeBox, paint)
        return result
    }

    private inner class BadgeDrawable : Drawable() {

        private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }

        override fun getIntrinsicWidth(): Int = (icon.width + 2 * padding).toInt()

        override fun getIntrinsicHeight(): Int = (icon.height + 2 * padding).toInt()

        override fun draw(canvas: Canvas) {
            val box = RectF(bounds)
            canvas.drawBitmap(icon, null, RectF(box.left + padding, box.top + padding,
                    box.right - padding, box.bottom - padding), iconPaint)
            if (writeBorder && isBorderEnabled) {
                borderPaint.color = borderColor
                val half = borderPaint.strokeWidth / 2f
                box.inset(half, half)
                when (shape) {
                    Shape.CIRCLE -> canvas.drawOval(box, borderPaint)
                    Shape.RECTANGLE -> canvas.drawRect(box, borderPaint)
                }
            }
        }

        override fun setAlpha(alpha: Int) {
            iconPaint.alpha = alpha
            borderPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            iconPaint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
