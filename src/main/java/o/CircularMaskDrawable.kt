/*
 * Wraps another drawable and draws it clipped to a circle of diameter maskDiameter, centred in the
 * bounds. Alpha, colour filter and opacity go straight to the wrapped drawable. onBoundsChange
 * copies the bounds to the wrapped drawable and rebuilds the clip path, so the circle sits
 * correctly only once bounds have been set.
 */
package o

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CircularMaskDrawable(
    private val drawable: Drawable,
    private val maskDiameter: Float,
) : Drawable() {
    private val clipPath: Path = Path()

    init {
        // The circle is built at the origin; onBoundsChange rebuilds it at the centre of the bounds.
        clipPath.addCircle(0f, 0f, maskDiameter / 2, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        // save and restoreToCount limit the clip to this draw, so later drawing on the same canvas
        // is not clipped.
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        drawable.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        drawable.bounds = bounds
        clipPath.reset()
        clipPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), maskDiameter / 2, Path.Direction.CW)
    }
}
